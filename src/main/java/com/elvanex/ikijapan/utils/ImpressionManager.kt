/*
 * Uploads the locally stored ad impression counts to the server, sending one request per stored
 * record, and uses a lock so that overlapping calls to send are skipped. The lock is set when a
 * batch starts. It is cleared when every callback in the batch has reported back, or treated as
 * released once a minute has passed since the batch began.
 */
package com.elvanex.ikijapan.utils

import com.elvanex.ikijapan.network.ApiClient
import com.elvanex.ikijapan.realm.Impression

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

import timber.log.Timber

import java.util.Calendar
import java.util.Date

object ImpressionManager {

    private var locked = false
    /**
     * Start time of the current batch, from which stillSending measures the one-minute timeout.
     */
    private var lastSentOn: Date = Calendar.getInstance().time
    /**
     * Callbacks still pending in the current batch; each success or failure lowers it by one.
     */
    private var itemsLeftToSend = 0

    /**
     * Returns true while a previous send holds the lock and started less than a minute ago.
     */
    private fun stillSending(): Boolean {
        if (locked) {
            val compareTime = Calendar.getInstance().time
            val diff = compareTime.getTime() - lastSentOn.getTime()
            // Example: a batch that started 90000 ms ago gives a diff of 90000, which is not below
            // 60000, so a new send may start even though locked is still true.
            if (diff < 1000 * 60) {
                return true
            } else {
                Timber.d("More than 1 minute after last sending. Release lock.")
            }
        }
        return false
    }

    public fun send() {
        Timber.d("Sending impressions..")
        if (stillSending()) {
            Timber.d("Another sending process in progress.. stopped.")
            return
        }

        locked = true

        lastSentOn = Calendar.getInstance().time

        val impressions = Impression.getAll()

        if (impressions.count() == 0) {
            Timber.d("No impression to send")
            // Released here because no callback will run to clear it.
            locked = false
            return
        }

        itemsLeftToSend = impressions.count()

        for (imp in impressions) {

            ApiClient.client.sendImpressions(imp.adId, Utils.getClientId(), imp.count, object : Callback<com.elvanex.ikijapan.models.Impression> {
                override fun success(impression: com.elvanex.ikijapan.models.Impression?, response: Response?) {
                    Timber.d("Sent ad:${impression?.ad} impression. count=${imp.count}")
                    // Only records that were sent successfully are removed; records whose send
                    // failed stay stored and are sent again on a later call.
                    Impression.remove(impression?.ad)
                    updateItemsLeft()
                }

                override fun failure(error: RetrofitError?) {
                    Timber.e(error, "Failed to send impression. message=${error?.message}")
                    updateItemsLeft()
                }

                fun updateItemsLeft() {
                    itemsLeftToSend--

                    if (itemsLeftToSend == 0) {
                        Timber.d("All impressions sent!")
                        locked = false
                    }
                }

            })

        }
    }


}
