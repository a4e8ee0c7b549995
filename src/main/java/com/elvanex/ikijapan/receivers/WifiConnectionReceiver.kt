package com.elvanex.ikijapan.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.elvanex.ikijapan.utils.Analytics
import com.elvanex.ikijapan.utils.ImpressionManager
import com.elvanex.ikijapan.utils.Utils
import com.elvanex.ikijapan.utils.WifiUtils

/**
 * Wi-Fi network state changes: once connected to the rental's SSID, marks the connection, logs it,
 * sends the stored impressions and fetches the next ads when none are waiting.
 */
class WifiConnectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
        if (info == null || !info.isConnected) return
        if (WifiUtils(context).getSSID() != Utils.fetchSsidAndPassword().first) return

        Utils.setConnected(true)
        Analytics.logConnectSuccess()
        ImpressionManager.send()
        if (!Utils.adsFetched()) {
            Utils.fetchNextAdsToShow()
        }
    }
}
