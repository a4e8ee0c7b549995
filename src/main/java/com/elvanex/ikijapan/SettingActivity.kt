/*
 * Binds a switch to the reminder flag in Utils, and a button that deactivates the service, logs it
 * through Analytics and closes the screen.
 */
package com.elvanex.ikijapan

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.Switch

import butterknife.bindView

import com.elvanex.ikijapan.utils.Analytics
import com.elvanex.ikijapan.utils.Utils
import com.flurry.android.FlurryAgent

/**
 * The disconnect reminder on or off, and deactivation of the Wi-Fi service.
 */
class SettingActivity : AppCompatActivity() {

    val reminderSwitch: Switch by bindView(R.id.reminderSwitch)
    val deactivateButton: Button by bindView(R.id.deactivateButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The stored state is applied before the listener is attached, so opening the screen does
        // not call setReminder.
        reminderSwitch.isChecked = Utils.reminderEnabled()
        reminderSwitch.setOnCheckedChangeListener { button, checked -> Utils.setReminder(checked) }

        deactivateButton.setOnClickListener {
            // Deactivation comes before the log event and finish(), so the screen closes only
            // after Utils has acted.
            Utils.deactivate()
            Analytics.logDeactivated()
            finish()
        }

        FlurryAgent.onPageView()
    }
}
