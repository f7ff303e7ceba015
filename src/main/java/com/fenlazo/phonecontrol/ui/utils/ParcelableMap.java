package com.fenlazo.phonecontrol.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a Map so it can travel in a Parcel. Keys and values must be types that Parcel.writeMap can
 * write.
 */
public class ParcelableMap<K,V> implements Parcelable {

    private Map<K, V> map = new HashMap<K, V>();

    public ParcelableMap() {
    }

    public ParcelableMap(Parcel in) {
        readFromParcel(in);
    }

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public Map<K, V> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    private void readFromParcel(Parcel in) {
        // Entries are added to the existing empty map. Values are resolved with this class's
        // loader.
        in.readMap(map, getClass().getClassLoader());
    }

    /**
     * Recreates the map from the same Parcel that writeToParcel filled.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ParcelableMap createFromParcel(Parcel in) {
            return new ParcelableMap(in);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };

}
