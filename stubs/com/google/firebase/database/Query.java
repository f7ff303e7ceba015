// Stand-in for com.google.firebase.database.Query: a location of the in-memory database, its children
// optionally ordered by the value of one child.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /** The listener gets the value stored now, at once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // The listener runs on the caller's thread and onCancelled is never called; Firebase
        // delivers on the main thread.
        listener.onDataChange(new DataSnapshot(database.read(path, orderBy)));
    }

    /** The data is all local. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
