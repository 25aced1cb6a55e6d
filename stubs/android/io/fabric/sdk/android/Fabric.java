// Stand-in for Fabric (the crash-reporting service's set-up, not to be had here): it only keeps the kits.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static Object[] kits = new Object[0];

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
