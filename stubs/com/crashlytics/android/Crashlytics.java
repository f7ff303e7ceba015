// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit: reports nothing, remembers the user identifier.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static String userIdentifier;

    /** setUserIdentifier */
    public static void a(String identifier) {
        userIdentifier = identifier;
    }
}
