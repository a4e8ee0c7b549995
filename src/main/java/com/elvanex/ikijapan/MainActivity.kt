/*
 * Serves as the app's home screen. Each button opens another activity, and the Activate and
 * Connect buttons swap visibility on every resume according to the stored activation flag. On
 * creation it also looks up the device location and checks Play Services. Only when Play Services
 * is usable and no push token is stored yet does it start RegistrationIntentService to request
 * one. The action bar menu leads to settings.
 */
package com.elvanex.ikijapan

import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import butterknife.bindView

import com.elvanex.ikijapan.services.RegistrationIntentService
import com.elvanex.ikijapan.utils.Analytics
import com.elvanex.ikijapan.utils.DeviceUtils
import com.elvanex.ikijapan.utils.Utils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil

import java.io.IOException
import java.util.Locale

import timber.log.Timber

public class MainActivity : AppCompatActivity() {
    /**
     * Request code handed to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    val PLAY_SERVICES_RESOLUTION_REQUEST: Int = 9000

    /**
     * Views are looked up by id on first access, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    val toolbar: Toolbar by bindView(R.id.toolbar)
    val interestingPlacesButton: Button by bindView(R.id.interestingPlacesButton)
    val commonPhrasesButton: Button by bindView(R.id.commonPhrasesButton)
    val activateButton: Button by bindView(R.id.activateButton)
    val connectWifiButton: Button by bindView(R.id.connectButton)
    val recommendationButton: Button by bindView(R.id.recommendationButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Toolbar
        setSupportActionBar(toolbar)

        // Button
        interestingPlacesButton.setOnClickListener {
            // Start InterestingPlacesActivity
            val intent = Intent(this, InterestingPlacesActivity::class.java)
            startActivity(intent)
        }

        commonPhrasesButton.setOnClickListener {
            // Start CommonPhrasesActivity
            val intent = Intent(this, CommonPhrasesActivity::class.java)
            startActivity(intent)
        }

        recommendationButton.setOnClickListener {
            // Start RecommendationActivity
            val intent = Intent(this, RecommendationActivity::class.java)
            startActivity(intent)
        }

        // Only shown while the user is not activated; onResume hides it and shows the Connect
        // button instead.
        activateButton.setOnClickListener {
            val intent = Intent(this, ActivateActivity::class.java)
            startActivity(intent)
        }

        connectWifiButton.setOnClickListener {
            val intent = Intent(this, AdSlideActivity::class.java)
            startActivity(intent)
            // Logged after the activity start is requested, on every tap, whether or not the
            // connection later succeeds.
            Analytics.logConnectAttempted()
        }

        // Start IntentService to register this application with GCM.
        getLocation()
        // A false result skips token registration entirely, and on an unrecoverable error the
        // activity is already finishing.
        if (checkPlayServices()) {
            // Only request GCM Token when we don't have one yet
            val token = DeviceUtils.getPushToken()
            // Both a null and an empty stored token count as missing, so a token is requested only
            // once it is stored.
            if (token.isNullOrEmpty()) {
                Timber.d("Requesting push token from Google...")
                val intent = Intent(this, RegistrationIntentService::class.java)
                startService(intent)
            }
        }
    }

    /**
     * Set Activate button visibility upon user activation status
     */
    override fun onResume() {
        super.onResume()

        // Check if user is already is activated
        val activated = Utils.isActivated()
        // Running this in onResume rather than onCreate refreshes the buttons after the user
        // returns from ActivateActivity. Exactly one of the two buttons is visible at a time.
        if (activated) {
            activateButton.visibility = View.GONE
            connectWifiButton.visibility = View.VISIBLE
        } else {
            activateButton.visibility = View.VISIBLE
            connectWifiButton.visibility = View.GONE
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item!!.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(Intent(applicationContext, SettingActivity::class.java))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Falls back to "Tokyo" when no provider is enabled, there is no last-known fix, the geocoder
     * finds no address, or geocoding throws IOException. Otherwise it returns the first address
     * line of the nearest match.
     */
    fun getLocation(): String {
        var result = "Tokyo"
        var longitude: Double
        var latitude: Double

        // Get location.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // returns the best provider according to
        // the Criteria.
        val provider = locationManager.getBestProvider(Criteria(), true)

        // With every provider switched off there is no best provider, and so no fix.
        val location: Location? = if (provider != null) locationManager.getLastKnownLocation(provider) else null
        val providerList = locationManager.allProviders
        if (null != location && null != providerList && providerList.size > 0) {
            longitude = location.longitude
            latitude = location.latitude

            val geocoder = Geocoder(applicationContext,
                    Locale.getDefault())

            try {
                // Asks for at most one address, and only its first line is used.
                val listAddresses = geocoder.getFromLocation(latitude,
                        longitude, 1)
                if (null != listAddresses && listAddresses.size > 0) {
                    // A geocoder can return an address with no lines, and in that case this yields
                    // null.
                    result = listAddresses[0].getAddressLine(0)
                }

            } catch (e: IOException) {
            }

        }
        return result
    }

    fun checkPlayServices(): Boolean {
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        // A recoverable error, such as an outdated Play Services, shows a dialog the user can act
        // on. Any other failure closes this screen.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Timber.d("This device does not support Play Services")
                // Because this runs from onCreate, the home screen closes right after opening on
                // devices without Play Services.
                finish()
            }
            return false
        }
        return true
    }
}
