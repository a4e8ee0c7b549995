/*
 * Wraps the system Wi-Fi service to read the current connection, add or remove a WPA2
 * pre-shared-key network, and switch to a saved network. setConfig returns the id that connectWifi
 * and removeConfig take, so a caller adds a network first and then uses that id.
 */
package com.elvanex.ikijapan.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import timber.log.Timber

class WifiUtils(context: Context) {
    private val wifiManager: WifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun getSSID(): String {
        val wifiInfo = wifiManager.connectionInfo
        // Quotes are stripped only when present at both ends, so "Home" becomes Home while an
        // unquoted name is returned unchanged.
        return wifiInfo.ssid.removeSurrounding("\"")
    }

    fun getNetworkId(): Int {
        val wifiInfo = wifiManager.connectionInfo
        return wifiInfo.networkId
    }

    fun setConfig(ssid: String, password: String): Int {
        val wc = WifiConfiguration()
        wc.SSID = "\"$ssid\""                             // Please note the quotes. String should contain ssid in quotes
        wc.preSharedKey = "\"$password\""                  // Password
        wc.hiddenSSID = true
        wc.status = WifiConfiguration.Status.DISABLED
        wc.priority = 4000
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        // Returns the id the system assigns, or -1 if the network was not added.
        return wifiManager.addNetwork(wc)
    }

    fun removeConfig(netId: Int) {
        wifiManager.removeNetwork(netId)
    }

    fun connectWifi(networkId: Int) {
        val wifiEnabled = wifiManager.isWifiEnabled
        // The call to turn Wi-Fi on is not awaited, so the steps below run straight away.
        if (!wifiEnabled) wifiManager.isWifiEnabled = true

        val wifiList: List<WifiConfiguration>? = wifiManager.configuredNetworks

        // A null list or an id not in it leaves the method without doing anything.
        if (wifiList != null) {
            for (wifi in wifiList) {
                if (wifi.networkId == networkId) {
                    Timber.d("Connecting to Wi-Fi. ssid=${wifi.SSID}")
                    val isDisconnected = wifiManager.disconnect()
                    Timber.d("Disconnect success? $isDisconnected")
                    // Passing true also disables the other saved networks so this one is chosen.
                    wifiManager.enableNetwork(wifi.networkId, true)
                    val isConnected = wifiManager.reconnect()
                    Timber.d("Connect success? $isConnected")
                    break
                }
            }
        }
    }
}
