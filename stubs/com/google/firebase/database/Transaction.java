// Stand-in for com.google.firebase.database.Transaction.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    /** The transaction stores the value the MutableData holds. */
    public static Result success(MutableData mutableData) {
        return new Result(mutableData);
    }
}
