// Stand-in for com.google.firebase.FirebaseApp, under the name DwdApplication calls it by
// (a_2: the name "a" is taken by the project's package com.google.firebase.a).
package com.google.firebase;

import android.content.Context;

public class a_2 {

    /** initializeApp: the other Firebase stand-ins work in memory and need no set-up. */
    public static void a(Context context) {
    }
}
