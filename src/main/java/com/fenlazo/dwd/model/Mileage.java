/*
 * Plain data record for one trip: public fields hold the trip time, the owning account and device,
 * and the distance, filled by either constructor.
 */
package com.fenlazo.dwd.model;

/**
 * One trip's travel record, stored under /user_travel_data. Distance is in meters.
 */
public class Mileage {

    /**
     * Boxed, unlike distance, so it can be null.
     */
    public Long timestamp;
    public String accountId;
    public String deviceId;
    public long distance;

    /**
     * A public no-arg constructor lets Firebase database mapping create instances.
     */
    public Mileage() {
        super();
    }

    public Mileage(final Long timestamp, final String accountId, final String deviceId, final long distance) {
        this.timestamp = timestamp;
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.distance = distance;
    }
}
