/*
 * Checks the main screen's first start online, including that its timers stop on destroy, and that
 * a start with no network shows the weather stored by an earlier online start together with the
 * current Tokyo time.
 */
package com.elvanex.ikijapan

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elvanex.ikijapan.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsMainScreenWithActivateAndOnlineWeather() {
        startBackend()
        // java.util.Timer names its threads Timer-0, Timer-1 and so on; counting them before start
        // and after destroy shows whether the activity's timer threads have ended.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") } }
        val before = timers()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        assertEquals("IkiJapan", activity.supportActionBar!!.title)
        assertEquals(View.VISIBLE, activity.find<Button>(R.id.activateButton).visibility)
        assertEquals(View.GONE, activity.find<Button>(R.id.connectButton).visibility)
        // Weather arrives from the backend on another thread, so the label is polled.
        waitUntil { activity.find<TextView>(R.id.weatherLbl).text.isNotEmpty() }
        assertTrue(activity.find<TextView>(R.id.updatedTimeLbl).text.startsWith("Updated: "))
        assertNotNull(activity.find<ImageView>(R.id.weatherImage).drawable)
        controller.pause().stop().destroy()
        waitUntil { timers() <= before }
    }

    @Test
    fun offlineWeatherPanelShowsStoredWeather() {
        startBackend()
        val online = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { online.find<TextView>(R.id.weatherLbl).text.isNotEmpty() }
        // The online screen must have stored its weather before the network is removed, or the
        // offline screen would have nothing to show.
        waitUntil { Utils.getWeatherData() != null }

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing goes over the network offline, so one idle of the main looper is enough to run
        // the posted updates.
        shadowOf(Looper.getMainLooper()).idle()
        for (id in intArrayOf(R.id.weatherLbl, R.id.temperatureLbl, R.id.updatedTimeLbl)) {
            assertEquals(online.find<TextView>(id).text, offline.find<TextView>(id).text)
        }
        // The time label uses h:mm a in Asia/Tokyo, e.g. 3:05 PM, whatever the JVM's own zone.
        val tokyo = SimpleDateFormat("h:mm a").apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
        assertEquals(tokyo.format(Date()), offline.find<TextView>(R.id.timeLbl).text)
    }
}
