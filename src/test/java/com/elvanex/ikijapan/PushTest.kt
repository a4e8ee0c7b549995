/*
 * Follows push registration: the first start of the main screen starts RegistrationIntentService,
 * whose token reaches the backend's device record; a later start starts nothing unless the stored
 * version code is older, and IdListenerService also starts registration. A pushed GCM message
 * becomes a notification that opens the main screen.
 */
package com.elvanex.ikijapan

import android.app.NotificationManager
import android.content.Intent
import com.elvanex.ikijapan.services.IdListenerService
import com.elvanex.ikijapan.services.IkiJapanGcmListenerService
import com.elvanex.ikijapan.services.RegistrationIntentService
import com.elvanex.ikijapan.utils.DeviceUtils
import com.google.gson.JsonParser
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter, so each use reads the application's shadow; nextStartedService takes the intent
     * off its queue, so each check sees only services started since the last one.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun firstStartRegistersTokenWithServerAndStoresIt() {
        startBackend()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val registration = app.nextStartedService
        assertEquals(RegistrationIntentService::class.java.name, registration.component!!.className)
        // handleIntent runs the service's work on this thread; the token itself is polled for
        // below.
        Robolectric.buildIntentService(RegistrationIntentService::class.java, registration).handleIntent()
        waitUntil { DeviceUtils.getPushToken().isNotEmpty() }

        // The backend lists devices matching this install's uuid; the first result must hold the
        // same push token.
        val url = RuntimeEnvironment.getApplication().getString(R.string.api_endpoint) + "/devices?uuid=" + DeviceUtils.getUuid()
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body().string()
        val device = JsonParser.parseString(body).asJsonObject.getAsJsonArray("results")[0].asJsonObject
        assertEquals(DeviceUtils.getPushToken(), device["push_token"].asString)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(app.nextStartedService)
        // A stored version one below the build's, e.g. 6 stored against VERSION_CODE 7, makes the
        // next start register again.
        RuntimeEnvironment.getApplication().getSharedPreferences("ikijapan", 0).edit()
                .putInt("appVersionCode", BuildConfig.VERSION_CODE - 1).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(RegistrationIntentService::class.java.name, app.nextStartedService.component!!.className)

        Robolectric.buildService(IdListenerService::class.java).create().startCommand(0, 1)
        assertEquals(RegistrationIntentService::class.java.name, app.nextStartedService.component!!.className)
    }

    @Test
    fun pushMessageBecomesNotificationOpeningMainScreen() {
        // The action and extras that a GCM delivery carries: the sender in from, the text in
        // message.
        val push = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("message", "Cherry blossoms today")
        Robolectric.buildService(IkiJapanGcmListenerService::class.java, push).create().startCommand(0, 1)

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("IkiJapan", shadowOf(notification).contentTitle)
        assertEquals("Cherry blossoms today", shadowOf(notification).contentText)
        // The notification's PendingIntent must open MainActivity.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }
}
