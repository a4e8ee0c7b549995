package com.elvanex.ikijapan

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsMainScreenWithActivateAndWeather() {
        startBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("IkiJapan", activity.supportActionBar!!.title)
        assertEquals(View.VISIBLE, activity.find<Button>(R.id.activateButton).visibility)
        assertEquals(View.GONE, activity.find<Button>(R.id.connectButton).visibility)
        waitUntil { activity.find<TextView>(R.id.weatherLbl).text.isNotEmpty() }
        assert(activity.find<TextView>(R.id.updatedTimeLbl).text.startsWith("Updated: "))
    }
}
