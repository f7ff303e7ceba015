// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit: reports nothing, remembers the user identifier.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
