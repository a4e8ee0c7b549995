package com.elvanex.ikijapan.utils

import android.content.Context
import java.util.UUID

/**
 * This install's device id: made once, then kept in the app's preferences.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
        val stored = prefs.getString("deviceUuid", null)
        deviceUuid = if (stored != null) UUID.fromString(stored) else UUID.randomUUID()
        if (stored == null) {
            prefs.edit().putString("deviceUuid", deviceUuid.toString()).commit()
        }
    }
}
