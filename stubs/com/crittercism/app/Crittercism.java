package com.crittercism.app;

import org.json.JSONObject;

import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting service, which the app reports to. Nothing is
 * sent anywhere: breadcrumbs, handled exceptions and metadata go to the log while the user
 * has not opted out. Only the members the app calls.
 */
public final class Crittercism {

    private static final String TAG = "Crittercism";

    private static boolean optedOut = false;

    private Crittercism() {
    }

    public static void setOptOutStatus(boolean optOut) {
        optedOut = optOut;
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        if (!optedOut) {
            Log.i(TAG, breadcrumb);
        }
    }

    public static void logHandledException(Throwable error) {
        if (!optedOut) {
            Log.w(TAG, error);
        }
    }

    public static void setMetadata(JSONObject metadata) {
        if (!optedOut) {
            Log.i(TAG, String.valueOf(metadata));
        }
    }
}
