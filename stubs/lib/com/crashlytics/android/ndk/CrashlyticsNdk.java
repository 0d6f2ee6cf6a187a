/* Stand-in for the crash-reporting native kit (a service not rebuilt here): it reports nothing. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
