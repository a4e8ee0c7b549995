package com.elvanex.ikijapan

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: boots the app from its launcher activity under Robolectric, with the
 * backend replacement running, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        startBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.find<TextView>(R.id.weatherLbl).text.isNotEmpty() }

        println("== ${activity.supportActionBar!!.title} ==")
        for (id in intArrayOf(R.id.weatherLbl, R.id.temperatureLbl, R.id.timeLbl, R.id.updatedTimeLbl)) {
            println(activity.find<TextView>(id).text)
        }
        for (id in intArrayOf(R.id.interestingPlacesButton, R.id.commonPhrasesButton, R.id.recommendationButton,
                R.id.activateButton, R.id.connectButton)) {
            val button = activity.find<Button>(id)
            if (button.visibility == View.VISIBLE) println("[ ${button.text} ]")
        }
    }
}
