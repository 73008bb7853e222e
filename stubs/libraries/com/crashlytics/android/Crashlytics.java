// Stand-in for Crashlytics (crash reporting is not rebuilt here): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
