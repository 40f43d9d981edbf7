/*
 * Writes info-level log lines under one shared tag, for fragment lifecycle events and for
 * free-form fragment messages.
 */
package com.idenfy.idenfysdk.core.logging;

import android.util.Log;

public class LoggingHelper {

    private static final String TAG = "SdkFragments";

    public static void FragmentsInfo(String message) {
        Log.i(TAG, message);
    }

    public static void onStop(String fragmentName) {
        Log.i(TAG, "onStop " + fragmentName);
    }

    public static void onDestroyView(String fragmentName) {
        Log.i(TAG, "onDestroyView " + fragmentName);
    }
}
