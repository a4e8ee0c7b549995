/*
 * Robolectric tests of the Wi-Fi flow: each drives activities, broadcasts or Utils and Impression
 * calls, then checks results through Android shadows such as configured networks, alarms,
 * notifications, toasts and log lines tagged "FlurryAgent". The slideshow test reaches
 * AdSlideActivity only through the intent the connect click starts, and times its slides by
 * advancing the main looper's clock. Tests share the stored impressions and ads and the Utils
 * flags, so some first clear the store, downloaded files or flags; work on other threads is
 * awaited with waitUntil.
 */
package com.elvanex.ikijapan

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Switch
import com.elvanex.ikijapan.realm.Ad
import com.elvanex.ikijapan.realm.Impression
import com.elvanex.ikijapan.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val wifi get() = context.getSystemService(WifiManager::class.java)

    /**
     * Stored counts for ads 1, 2 and 3 in that order, with 0 where none is stored.
     */
    private fun impressions() = (1..3).map { Impression.getByAdId(it)?.count ?: 0 }

    @Test
    fun slideShowCountsFullSlidesThenContinueConnectsAndSchedulesAlarms() {
        val main = activate().get()
        main.find<Button>(R.id.connectButton).performClick()
        // Built from the intent that the connect click made the main activity start.
        val controller = Robolectric.buildActivity(AdSlideActivity::class.java, shadowOf(main).nextStartedActivity)
                .setup()
        val slides = controller.get()
        // Analytics events are checked as log lines under the FlurryAgent tag.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg.startsWith("Connect Attempted") })
        val looper = shadowOf(Looper.getMainLooper())

        // Time spent stopped doesn't count toward a slide's full showing.
        controller.pause().stop()
        // Two real seconds pass while stopped; the counts below show they add nothing toward the
        // first slide.
        Thread.sleep(2000)
        controller.restart().resume().pause().stop().restart().resume()
        // Four seconds leave the first slide uncounted and the fifth records it, so a full showing
        // takes five seconds.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(listOf(0, 0, 0), impressions())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(1, 0, 0), impressions())
        assertTrue(slides.find<RadioButton>(R.id.radio2).isChecked)
        assertEquals(View.INVISIBLE, slides.find<Button>(R.id.continueBtn).visibility)

        // Ten more seconds are two more five-second slides: each ad is counted once, and continue
        // now shows.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(1, 1, 1), impressions())
        assertEquals(View.VISIBLE, slides.find<Button>(R.id.continueBtn).visibility)
        // Waits until no thread runs code of AdSlideActivity or of a class whose name starts with
        // it, such as a nested class.
        waitUntil { Thread.getAllStackTraces().values.none { frames ->
            frames.any { it.className.startsWith(AdSlideActivity::class.java.name) } } }
        slides.find<ImageButton>(R.id.prev_btn).performClick()
        assertTrue(slides.find<RadioButton>(R.id.radio2).isChecked)
        // Showing slide two again after a stop and restart, plus ten more seconds, leaves each
        // count at one.
        controller.pause().stop().restart().resume()
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(1, 1, 1), impressions())

        slides.find<Button>(R.id.continueBtn).performClick()
        assertEquals(RecommendationActivity::class.java.name, shadowOf(slides).nextStartedActivity.component!!.className)
        assertEquals(listOf("\"IkiJapan-Sakura\""), wifi.configuredNetworks.map { it.SSID })
        assertTrue(wifi.isWifiEnabled)
        assertEquals(2, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertFalse(Utils.adsFetched())
        looper.idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connecting to Wi-Fi..."))
    }

    @Test
    fun removingAnImpressionThatIsNotStoredKeepsTheOthers() {
        clearRealm()
        // Ad 1 still reaches 2 around a remove of absent ad 2, so that remove touches no other
        // row.
        Impression.increment(1)
        Impression.remove(2)
        Impression.increment(1)
        assertEquals(2, Impression.getByAdId(1)!!.count)
    }

    @Test
    fun disconnectBroadcastRemovesTheNetwork() {
        activate()
        Utils.connectWifi()
        Utils.setConnected(true)

        context.sendBroadcast(Intent("com.elvanex.ikijapan.WIFI_DISCONNECT"))
        // Receivers run on the main looper, so the broadcast takes effect only when it idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(wifi.configuredNetworks.isEmpty())
        assertFalse(Utils.isConnected())
    }

    @Test
    fun reminderBroadcastNotifiesOnlyWhenEnabled() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // With the reminder off the broadcast posts nothing; with it on, single() demands exactly
        // one notification.
        Utils.setReminder(false)
        context.sendBroadcast(Intent("com.elvanex.ikijapan.DISCONNECT_REMINDER"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)

        Utils.setReminder(true)
        context.sendBroadcast(Intent("com.elvanex.ikijapan.DISCONNECT_REMINDER"))
        shadowOf(Looper.getMainLooper()).idle()
        val text = shadowOf(notifications.allNotifications.single()).contentText
        assertEquals("Your Wi-Fi will disconnect soon.", text)
    }

    @Test
    fun connectingToStoredSsidSendsImpressionsAndFetchesAds() {
        activate()
        clearRealm()
        Utils.deleteAllDownloadedFiles()
        Utils.setAdsFetched(false)
        Impression.increment(1)
        // One CONNECTED Wi-Fi NetworkInfo serves both broadcasts; only the reported SSID changes.
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        for (ssid in listOf("Cafe-Free-WiFi", "IkiJapan-Sakura")) {
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID(ssid)
            shadowOf(wifi).setConnectionInfo(info)
            context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
            shadowOf(Looper.getMainLooper()).idle()
            // Only IkiJapan-Sakura sets the connected flag.
            assertEquals(ssid == "IkiJapan-Sakura", Utils.isConnected())
        }
        // Waits for work on other threads: ads marked fetched and the impression stored for ad 1
        // gone.
        waitUntil { Utils.adsFetched() && Impression.getAll().isEmpty() }
        assertTrue(Utils.isConnected())
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg.startsWith("Connect Success") })
        waitUntil { Utils.fetchNextAdToShowIds().all { Ad.imageDownloaded(it) } }
    }

    @Test
    fun settingsSetReminderAndDeactivate() {
        val main = activate()
        shadowOf(main.get()).clickMenuItem(R.id.action_settings)
        val settings = Robolectric.buildActivity(SettingActivity::class.java,
                shadowOf(main.get()).nextStartedActivity).setup().get()
        val reminder = settings.find<Switch>(R.id.reminderSwitch)
        assertTrue(reminder.isChecked)
        reminder.performClick()
        assertFalse(Utils.reminderEnabled())

        settings.find<Button>(R.id.deactivateButton).performClick()
        // Deactivating finishes settings and clears the activated flag, the stored ads and the
        // downloaded ad1.png.
        assertTrue(settings.isFinishing)
        assertFalse(Utils.isActivated())
        assertTrue(Ad.getAll().isEmpty())
        assertFalse(Utils.isFileExists("ad1.png"))
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg.startsWith("Deactivated") })
        // The main activity is paused and resumed before its buttons are checked.
        main.pause().resume()
        assertEquals(View.VISIBLE, main.get().find<Button>(R.id.activateButton).visibility)
        assertEquals(View.GONE, main.get().find<Button>(R.id.connectButton).visibility)
    }
}
