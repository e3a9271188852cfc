// Stand-in for the Quantcast measurement SDK (not served from Maven Central; its measurement
// service cannot be reached here): session starts and stops go to the log only.
package com.quantcast.measurement.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class QuantcastClient {

    private static final String TAG = "QuantcastClient";

    public static void startQuantcast(Context context, String apiKey, String userId, String[] labels) {
        Log.i(TAG, "start, user " + userId);
    }

    public static void activityStart(Activity activity, String apiKey, String userId, String[] labels) {
        Log.i(TAG, "activity start: " + activity.getClass().getSimpleName() + ", user " + userId);
    }

    public static void activityStop() {
        Log.i(TAG, "activity stop");
    }
}
