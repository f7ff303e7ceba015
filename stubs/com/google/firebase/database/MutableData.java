// Stand-in for com.google.firebase.database.MutableData: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** getValue */
    public Object b() {
        return value;
    }

    /** setValue */
    public void a(Object value) {
        this.value = FirebaseDatabase.toPlain(FirebaseDatabase.toTree(value), null);
    }
}
