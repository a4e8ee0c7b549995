/*
 * Covers the recommendation list: without activation it shows the backend's ads and a tap opens
 * the ad's link with a Flurry log; after activation it shows stored ads in the stored id order
 * with thumbnails; and sending impressions leaves only the row for ad 99.
 */
package com.elvanex.ikijapan

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import com.elvanex.ikijapan.realm.Ad
import com.elvanex.ikijapan.realm.Impression
import com.elvanex.ikijapan.utils.ImpressionManager
import com.elvanex.ikijapan.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class RecommendationTest {

    private fun open(main: MainActivity): RecommendationActivity {
        main.find<Button>(R.id.recommendationButton).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(RecommendationActivity::class.java, intent).setup().get()
    }

    @Test
    fun notActivatedListsServerAdsAndTapOpensUrl() {
        startBackend()
        val activity = open(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val list = activity.find<ListView>(R.id.listView)
        // Without activation the ads come from the backend, so the adapter appears only after the
        // reply.
        waitUntil { list.adapter != null }
        assertEquals(listOf(1, 2, 3), (0 until list.adapter.count).map { (list.adapter.getItem(it) as Ad).id })

        // Row 1 is ad 2; clicking its image is expected to start an ACTION_VIEW intent with that
        // ad's URL.
        list.adapter.getView(1, null, list).findViewById<ImageView>(R.id.imageView).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/ads/kimono", opened.dataString)
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg.startsWith("Ad Clicked") })
    }

    @Test
    fun activatedListsStoredAdsInStoredOrderWithDownloadedThumbnails() {
        val main = activate()
        // Stored ids 3, 1 drop ad 2 and reverse the order; the list follows them exactly.
        Utils.storeNextAdToShowIds(listOf(3, 1))
        val list = open(main.get()).find<ListView>(R.id.listView)

        assertEquals(listOf(3, 1), (0 until list.adapter.count).map { (list.adapter.getItem(it) as Ad).id })
        val image = list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.imageView)
        // The thumbnail must be a bitmap, from the image downloaded at activation.
        assertNotNull((image.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun sendImpressionsRemovesSentRowsAndKeepsFailedOnes() {
        activate()
        Impression.increment(2)
        Impression.increment(2)
        // Ad 99 is not among the ads 1 to 3 that activation stored; its row is the one expected to
        // remain.
        Impression.increment(99)

        // DebugTree sends Timber logs to Log, where ShadowLog can see the completion message; it
        // is uprooted so later tests log as before.
        Timber.plant(Timber.DebugTree())
        ImpressionManager.send()
        // Both replies must be in, or the send's lock outlives this test and stops a later send.
        waitUntil { ShadowLog.getLogs().any { it.msg == "All impressions sent!" } }
        Timber.uprootAll()
        assertEquals(99, Impression.getAll().single().adId)
    }
}
