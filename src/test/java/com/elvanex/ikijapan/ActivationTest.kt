/*
 * Drives activation through the screens against the backend replacement: a good code stores the
 * router, ads and images and swaps Activate for Connect, an empty ad set still closes the screen,
 * repeated activation keeps the client id, and bad input or no network shows a toast without
 * activating.
 */
package com.elvanex.ikijapan

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import com.elvanex.ikijapan.realm.Ad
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    @Test
    fun activationStoresRouterAndAdsThenOffersConnect() {
        val main = activate()

        assertEquals("Wi-Fi service activated (IkiJapan-Sakura)", ShadowToast.getTextOfLatestToast())
        assertTrue(Utils.isActivated())
        assertEquals(Pair("IkiJapan-Sakura", "sakura-2016"), Utils.fetchSsidAndPassword())
        assertTrue(Utils.adsFetched())
        assertEquals(listOf(1, 2, 3), Utils.fetchNextAdToShowIds().toList())
        assertTrue(Utils.fetchNextAdToShowIds().all { Ad.imageDownloaded(it) })
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg == "Activate Attempted {Success=yes}" })

        // The main screen is paused and resumed before its buttons are checked, so the expected
        // swap is read after resume.
        main.pause().resume()
        assertEquals(View.GONE, main.get().find<Button>(R.id.activateButton).visibility)
        assertEquals(View.VISIBLE, main.get().find<Button>(R.id.connectButton).visibility)
    }

    @Test
    fun activationWithNoAdsStillFinishes() {
        // No activation runs here and the Realm is emptied, so downloadAdImages has no images to
        // fetch and must still finish the screen and hide the dialog shown just before.
        startBackend()
        clearRealm()
        val activate = openActivate(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        activate.showProgressDialog()
        activate.downloadAdImages()
        waitUntil { activate.isFinishing }
        assertFalse(activate.progressDialog!!.isShowing)
    }

    @Test
    fun secondActivationOfSameDeviceAndRentalReusesClient() {
        activate()
        val first = Utils.getClientId()
        // activate() clears the Realm again and repeats the same code on the same device; the
        // client id must not change.
        activate()
        assertEquals(first, Utils.getClientId())
    }

    @Test
    fun formErrorsShowTheirToastsAndDoNotActivate() {
        startBackend()
        val activate = openActivate(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // An 11-digit age exceeds the Int range, yet the expected result is the same toast as 151,
        // not a crash.
        val cases = listOf(
                Triple("", "30", "Please enter activation code"),
                Triple("IKI-1001", "", "Please enter age"),
                Triple("IKI-1001", "151", "Please enter valid age"),
                Triple("IKI-1001", "99999999999", "Please enter valid age"),
                Triple("IKI-0000", "30", "Wrong activation code. Please try again."))
        for ((code, age, toast) in cases) {
            submit(activate, code, age)
            // The wrong-code toast follows a server reply, so each case waits for its toast rather
            // than reading it at once.
            waitUntil { ShadowToast.getTextOfLatestToast() == toast }
        }

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, the toast is shown while submit idles the looper, so it is read
        // without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        submit(activate, "IKI-1001", "30")
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertFalse(Utils.isActivated())
        assertFalse(activate.isFinishing)
    }
}
