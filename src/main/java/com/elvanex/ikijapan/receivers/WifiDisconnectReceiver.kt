package com.elvanex.ikijapan.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elvanex.ikijapan.utils.Utils

/**
 * The disconnect alarm (com.elvanex.ikijapan.WIFI_DISCONNECT): the Wi-Fi time is up.
 */
class WifiDisconnectReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Utils.disconnectWifi()
    }
}
