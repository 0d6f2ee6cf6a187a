/* Stand-in for the crash-reporting kit (a service not rebuilt here): it reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
