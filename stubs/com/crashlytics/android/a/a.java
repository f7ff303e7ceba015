// Stand-in for Fabric's second kit started with Crashlytics (com.crashlytics.android.answers.Answers, named a.a):
// records nothing.
package com.crashlytics.android.a;

import io.fabric.sdk.android.Kit;

public class a extends Kit {
}
