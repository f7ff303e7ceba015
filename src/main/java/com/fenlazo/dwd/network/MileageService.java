/*
 * Applies a finished trip to Firebase when its distance is positive. It adds the distance to the
 * user's totalDistanceInMeters under users/<accountId> by reading and then writing, pushes a
 * Mileage record under user_travel_data, and adds the distance to the shared MileageTotal node
 * through a transaction. The three writes are started one after another and finish asynchronously,
 * each on its own. The account id comes from preferences, which ServiceLauncher.updateMileage
 * checks before it starts this service.
 */
package com.fenlazo.dwd.network;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.fenlazo.dwd.model.Mileage;
import com.fenlazo.dwd.model.Subscriber;
import com.fenlazo.dwd.model.Trip;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.android.IntentLauncher;

public class MileageService extends ApiIntentService {
    protected DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("users");
    protected DatabaseReference travelDataRef = FirebaseDatabase.getInstance().getReference().child("user_travel_data");
    protected DatabaseReference mileageTotalRef = FirebaseDatabase.getInstance().getReference().child("MileageTotal");

    public MileageService() {
        super(MileageService.class.getSimpleName());
    }

    /**
     * Packs the trip as a serializable extra under the UPDATE_MILEAGE_DATA action that
     * onHandleIntent looks for.
     */
    public static void start(Context context, Trip trip) {
        Intent intent = new Intent(context, MileageService.class);
        intent.setAction("com.fenlazo.dwd.action.UPDATE_MILEAGE_DATA");
        intent.putExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT", trip);
        IntentLauncher.startService(context, intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();

        if ("com.fenlazo.dwd.action.UPDATE_MILEAGE_DATA".equals(action)) {
            // Go ahead and update data only if there actually was a trip.
            Trip trip = (Trip) intent.getSerializableExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT");
            // One timestamp serves both the user's updatedAt and the new Mileage record.
            final Long timestamp = DeviceUtils.currentTime();
            processTrip(this, trip, timestamp);
        }
    }

    private void processTrip(Context context, Trip trip, Long timestamp) {
        // A missing trip or a distance of zero or less skips all three writes.
        if (trip != null && trip.distance > 0) {
            updateTotalDistance(context, trip, timestamp);
            saveTravelData(context, trip, timestamp);
            updateMileageTotal(trip);
        }
    }

    protected void updateTotalDistance(Context context, Trip trip, Long timestamp) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);

        final String accountId = preferences.getAccountId();
        // Callers going through ServiceLauncher.updateMileage reach this only with an account id
        // stored.
        final Query ref = usersRef.child(accountId);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null && trip != null) {
                    // Read-then-write: a stored 1200 plus a trip of 300 writes 1500; if the user
                    // node is missing, nothing is written.
                    long newValue = dataSnapshot.getValue(Subscriber.class).totalDistanceInMeters +
                            trip.distance;
                    // Two separate setValue calls, so the distance and updatedAt are written
                    // independently.
                    ref.getRef().child("totalDistanceInMeters").setValue(newValue);
                    ref.getRef().child("updatedAt").setValue(timestamp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
            }
        });
    }

    protected void saveTravelData(Context context, Trip trip, Long timestamp) {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        final TelephonyManager manager = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);

        // The record takes its distance from preferences via getDistanceWithoutOverride, not from
        // trip.distance.
        Mileage mileage = new Mileage(timestamp, preferences.getAccountId(), manager
                .getDeviceId(), preferences.getDistanceWithoutOverride());
        // push() makes a new unique child key on each call, so every trip gets its own record.
        travelDataRef.push().setValue(mileage);
    }

    protected void updateMileageTotal(Trip trip) {
        // The ordering has no effect on the transaction below, which runs on getRef(), the
        // MileageTotal node itself; keepSynced keeps that node cached locally.
        final Query ref = mileageTotalRef.orderByChild("MileageTotal");
        ref.keepSynced(true);
        ref.getRef().runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // A stored 5000 plus a trip of 300 becomes 5300; a null node is left null, so this
                // never creates the total. Firebase may call doTransaction again with newer data,
                // so the method only computes from what it is given.
                if (mutableData != null && mutableData.getValue() != null && trip != null) {
                    mutableData.setValue((Long) mutableData.getValue() + trip.distance);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Do nothing here.
            }
        });
    }
}
