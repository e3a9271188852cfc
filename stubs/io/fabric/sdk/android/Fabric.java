// Stand-in for Fabric's kit starter (not served from Maven Central; its service cannot be reached
// here): it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started (stand-in, no service): " + kit.getClass().getSimpleName());
        }
    }
}
