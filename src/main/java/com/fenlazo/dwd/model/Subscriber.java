/*
 * Device and subscriber details shaped for Firebase Realtime Database mapping:
 * @IgnoreExtraProperties skips stored keys with no matching field, and the public no-argument
 * constructor lets the database create instances.
 */
package com.fenlazo.dwd.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class Subscriber implements Serializable {
	
	private static final long serialVersionUID = 1L;
    public String model;
    public String deviceId;
    public String buildSerial;
    public String buildVersion;
    public String osVersion;
    public String releaseVerison;
    public String fingerprint;
    public String manufacturer;
    public String number;
    public String network;
    
    public Long createdAt;
    public Long updatedAt;
    public long totalDistanceInMeters = 0;
    
    public Subscriber() {
    	super();
    }
    
	public String toString(){		
		// Builds JSON-like text by plain concatenation: values are not escaped, a null field
		// prints as null inside quotes, and totalDistanceInMeters is left out.
		return "{\"subscriber\":{" + 
    			"\"model\":\"" + model + "\"," + "\"deviceId\":\"" + deviceId + "\"," +
    			"\"buildSerial\":\"" + buildSerial + "\"," + "\"network\":\"" + network + "\"," + 
    			"\"buildVersion\":\"" + buildVersion + "\"," + "\"osVersion\":\"" + osVersion + "\"," +
    			"\"releaseVerison\":\"" + releaseVerison + "\"," + "\"fingerprint\":\"" + fingerprint + "\"," +
    			"\"manufacturer\":\"" + manufacturer + "\"," + "\"number\":\"" + number + "\"," + 
    			"\"createdAt\":\"" + createdAt + "\"," + "\"updatedAt\":\"" + updatedAt + "\"," +
    			"}}";    	
    }
    
}
