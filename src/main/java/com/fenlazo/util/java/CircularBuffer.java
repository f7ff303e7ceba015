/*
 * Keeps the most recent capacity elements in a fixed array, overwriting the oldest once it is
 * full. Iteration starts at head and walks size slots modulo capacity, so elements come out oldest
 * first. The iterator reads the live array, and remove is not supported.
 */
package com.fenlazo.util.java;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is not Thread safe* !<br><br>
 *
 * {@code
 * CircularBuffer<Integer> b = new CircularBuffer<Integer>(3);
 *
 * b.add(1);
 * System.out.println(b.toString());
 *
 * b.add(2);
 * System.out.println(b.toString());
 *
 * b.add(3);
 * System.out.println(b.toString());
 *
 * b.add(4);
 * System.out.println(b.toString());
 *
 * b.add(5);
 * System.out.println(b.toString());
 *
 * b.add(6);
 * System.out.println(b.toString());
 *}
 */
@SuppressWarnings("unchecked")
public class CircularBuffer<E> implements Iterable<E> {

    private E elements[];
    /**
     * Index of the oldest element; it stays 0 while the buffer fills, then moves forward one slot
     * for each add.
     */
    private int head;
    private int size;
    private int capacity;

    public CircularBuffer(int capacity) {
		this.capacity = capacity;
		this.elements = (E[]) new Object[capacity];
		this.head = 0;
		this.size = 0;
    }

    public Iterator<E> iterator() {
    	return new CircularBufferIterator(head, size);
    }

    public void add(E element) {
		if (size != capacity) {
		    // While filling, elements go at index size, so the oldest sits at 0, matching head.
		    elements[size++] = element;
		} else {
		    // When full, the oldest slot is overwritten and head advances. With capacity 3, adding
		    // 1 to 4 leaves the array [4,2,3] with head 1, and iteration gives 2, 3, 4.
		    elements[head] = element;
		    head = (head + 1) % capacity;
		}
    }

    public String toString() {
		boolean any = false;
		StringBuilder r = new StringBuilder("CircularBuffer [");
		for (E e : this) {
			any = true;
		    r.append(e.toString()).append(", ");
		}

		if (any)
			r.setLength(r.length() - 2);
		return r.append("]").toString();
    }

    private class CircularBufferIterator implements Iterator<E> {
    	
		private int remaining;
		private int nextIndex;
	
	    private CircularBufferIterator(int nextIndex, int remaining) {
		    this.remaining = remaining;
		    this.nextIndex = nextIndex;
	    }

	    public boolean hasNext() {
		    return remaining != 0;
	    }
	
	    public E next() {
	        if (remaining-- == 0)
	        	throw new NoSuchElementException();
	        // nextIndex grows without wrapping, and the modulo maps it back into the array.
	        return elements[nextIndex++ % capacity];
		}
	
	    public void remove() {
	        throw new UnsupportedOperationException("Remove not implmented for CircularBuffers");
	    }
    }

}
