/*
 * Sends usage events to Flurry through static companion-object helpers, each building a new string
 * map and logging it under a fixed event name; the deactivate and connect events add the SSID from
 * Utils.fetchSsidAndPassword's first element.
 */
package com.elvanex.ikijapan.utils

import com.flurry.android.FlurryAgent

class Analytics {
    companion object {
        fun logActivateAttempted(success: Boolean) {
            val params = HashMap<String, String>()
            // Flurry parameters are strings, so the boolean becomes yes or no.
            params["Success"] = if (success) "yes" else "no"
            FlurryAgent.logEvent("Activate Attempted", params)
        }

        fun logDeactivated() {
            val params = HashMap<String, String>()
            // The SSID is read at logging time, not cached.
            params["SSID"] = Utils.fetchSsidAndPassword().first
            FlurryAgent.logEvent("Deactivated", params)
        }

        fun logConnectAttempted() {
            val params = HashMap<String, String>()
            params["SSID"] = Utils.fetchSsidAndPassword().first
            FlurryAgent.logEvent("Connect Attempted", params)
        }

        fun logConnectSuccess() {
            val params = HashMap<String, String>()
            params["SSID"] = Utils.fetchSsidAndPassword().first
            FlurryAgent.logEvent("Connect Success", params)
        }

        /**
         * Both labels are passed through unchanged.
         */
        fun logAdClicked(position: String, ad: String) {
            val params = HashMap<String, String>()
            params["Position"] = position
            params["Ad"] = ad
            FlurryAgent.logEvent("Ad Clicked", params)
        }
    }
}
