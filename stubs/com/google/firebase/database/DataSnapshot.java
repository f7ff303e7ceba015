// Stand-in for com.google.firebase.database.DataSnapshot: a copy of the value stored at a location when it was read.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** null, String, Long, Double, Boolean or Map<String, Object> */
    public Object getValue() {
        return value;
    }

    /** The value mapped to the class by its public fields and setters. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toClass(value, valueType);
    }
}
