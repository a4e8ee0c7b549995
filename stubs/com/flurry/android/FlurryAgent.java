// Stand-in for the Flurry analytics service (the served versions lack onPageView): it logs what it
// is given under the tag "FlurryAgent".
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }
}
