// Stand-in for Crashlytics (crash reporting service, not to be had here); it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
