/*
 * Registers or refreshes this install's device record on the backend through Retrofit callbacks,
 * and caches the push token locally. sendPushNotificationToken calls getDevice, which looks
 * devices up by UUID, then either creates a new record or updates the first match with the new
 * token. Only when the server's reply carries the same token is it written to shared preferences,
 * together with the current version code. getPushToken reads it back, so a token from another app
 * version comes back empty.
 */
package com.elvanex.ikijapan.utils

import com.elvanex.ikijapan.BuildConfig
import com.elvanex.ikijapan.IkiJapanApplication
import com.elvanex.ikijapan.models.Device
import com.elvanex.ikijapan.models.Pager
import com.elvanex.ikijapan.network.ApiClient
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import timber.log.Timber

class DeviceUtils {

    companion object {
        fun getDevice(callback: Callback<Device>, pushToken: String?) {
            val client = ApiClient.getClient()
            client.getDevices(getUuid(), object : Callback<Pager<Device>> {
                override fun success(pager: Pager<Device>?, response: Response?) {
                    // Only a count of exactly zero creates a record; any other result reuses the
                    // first device returned.
                    if (pager?.count == 0) {
                        createDevice(pushToken, callback)
                    } else {
                        // The token is set on the fetched device before updateDevice sends it.
                        pager?.first.apply { this?.pushToken = pushToken }
                        updateDevice(pager?.first, callback)
                    }
                }

                override fun failure(error: RetrofitError?) {
                    callback.failure(error)
                }
            })
        }

        fun createDevice(pushToken: String?, callback: Callback<Device>) {
            Timber.d("Registering user device..")
            val device = Device()
            device.uuid = getUuid()
            device.os = "android"
            device.model = getModel()
            device.osVersion = getOsVersion()
            device.appVersion = getAppVersion()
            device.language = getLanguage()
            device.pushToken = pushToken
            val client = ApiClient.getClient()
            client.createDevice(device, callback)
        }

        fun updateDevice(device: Device?, callback: Callback<Device>) {
            Timber.d("Updating user device..")
            device?.apply {
                // Only the version and language fields are refreshed; the UUID, model and OS keep
                // the server's values.
                osVersion = DeviceUtils.getOsVersion()
                appVersion = DeviceUtils.getAppVersion()
                language = DeviceUtils.getLanguage()
                val client = ApiClient.getClient()
                // The server-assigned id is required here; a fetched device without one throws.
                client.updateDevice(id!!, this, callback)
            }
        }

        fun storePushToken(token: String) {
            val sharedPref = IkiJapanApplication.getApplicationContext()
                    ?.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
            // commit writes synchronously, so the token and its version code are saved together
            // before this returns.
            with (sharedPref!!.edit()) {
                putString("pushToken", token)
                putInt("appVersionCode", DeviceUtils.getAppVersionCode())
                commit()
            }
        }

        // A stored token is only valid for the app version that stored it
        fun getPushToken(): String {
            val sharedPref = IkiJapanApplication.getApplicationContext()
                    ?.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
            var token = sharedPref!!.getString("pushToken", "")
            return if (token.isNullOrEmpty()) {
                ""
            } else {
                // For example, a token stored at version code 5 and read at version 6 yields an
                // empty string.
                val versionCode = sharedPref.getInt("appVersionCode", 0)
                if (DeviceUtils.getAppVersionCode() != versionCode) {
                    token = ""
                }
                token!!
            }
        }

        fun sendPushNotificationToken(pushToken: String) {
            getDevice(object : Callback<Device> {
                override fun success(device: Device?, response: Response?) {
                    // The token is stored only when the server echoes it back; failures are
                    // ignored, so nothing is stored then.
                    if (device?.pushToken!! == pushToken) {
                        Timber.d("Push notification token sent.")
                        storePushToken(pushToken)
                    }
                }

                override fun failure(error: RetrofitError?) {}
            }, pushToken)
        }

        fun getUuid(): String {
            // The UUID is uppercased so lookups and creation use the same form.
            return DeviceUuidFactory(IkiJapanApplication.getApplicationContext()!!).deviceUuid.toString().uppercase()
        }

        fun getModel(): String {
            return android.os.Build.MODEL
        }

        fun getOsVersion(): String {
            return android.os.Build.VERSION.RELEASE
        }

        fun getAppVersion(): String {
            return BuildConfig.VERSION_NAME
        }

        fun getAppVersionCode(): Int {
            return BuildConfig.VERSION_CODE
        }

        fun getLanguage(): String {
            // For example, a locale of en_US is sent as en-US.
            return IkiJapanApplication.getApplicationContext()?.resources?.configuration?.locale.toString().replace("_", "-")
        }
    }
}
