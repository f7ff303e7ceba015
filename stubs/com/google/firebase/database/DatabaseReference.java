// Stand-in for com.google.firebase.database.DatabaseReference: reads and writes one location of the
// in-memory database. Writes are done when the call returns; their tasks are already finished.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** A path of one or more names separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                childPath.add(name);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** null removes the value */
    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
        return new Task<>(null);
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public Query orderByChild(String childKey) {
        return new Query(database, path, childKey);
    }

    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        synchronized (database) {
            // doTransaction runs exactly once, under the database lock, and the commit always
            // succeeds; Firebase may call it again with fresh data when the stored value changed
            // meanwhile.
            result = handler.doTransaction(new MutableData(database.read(path, null)));
            database.write(path, FirebaseDatabase.toTree(result.data.value));
        }
        handler.onComplete(null, true, new DataSnapshot(database.read(path, null)));
    }
}
