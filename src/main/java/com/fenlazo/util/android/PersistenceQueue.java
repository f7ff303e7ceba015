/*
 * Saves Serializable values by key off the caller's thread. enqueueSave puts an entry on an
 * unbounded queue, and a worker thread started by the constructor takes entries in FIFO order and
 * writes each one with ObjectFiles.saveObject. load reads through ObjectFiles directly and does
 * not wait for queued saves.
 */
package com.fenlazo.util.android;

import android.content.Context;

import com.fenlazo.util.debug.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PersistenceQueue {

    private static class QueueEntry {
        public String key;
        public Serializable value;

        QueueEntry(String key, Serializable value) {
            this.key = key;
            this.value = value;
        }

    }

    private final BlockingQueue<QueueEntry> queue = new LinkedBlockingQueue<QueueEntry>();
    private Context context;

    public PersistenceQueue(Context context) {
        this.context = context;
        new Thread(new QueueWorker()).start();
    }

    /**
     * put on this unbounded queue throws only if the calling thread is interrupted; the entry is
     * then dropped and the error logged.
     */
    public void enqueueSave(String key, Serializable value) {
        try{
            queue.put(new QueueEntry(key, value));
        } catch (InterruptedException e) {
            Log.e("Backup persistence queue full.", e);
        }
    }

    public <T> T load(String key, Class<T> klass) throws IOException, ClassNotFoundException {
        return com.fenlazo.util.java.ObjectFiles.loadObject(context, key, klass);
    }

    private void persistItem(QueueEntry item) {
        com.fenlazo.util.java.ObjectFiles.saveObject(context, item.value, item.key);
    }

    private class QueueWorker implements Runnable {
        public void run() {
            boolean finished = false;
            // Interrupts are swallowed and the loop goes on taking entries.
            while (!finished) {
                try {
                    QueueEntry item = queue.take();
                    persistItem(item);
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
