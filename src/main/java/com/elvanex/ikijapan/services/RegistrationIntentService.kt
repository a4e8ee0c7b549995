/*
 * Fetches a GCM push token for this app instance on the IntentService worker thread and forwards
 * it through DeviceUtils.sendPushNotificationToken. A failed token request is logged and dropped,
 * with no retry here.
 */
package com.elvanex.ikijapan.services

import android.content.Intent
import com.elvanex.ikijapan.utils.DeviceUtils
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import java.io.IOException
import android.app.IntentService
import timber.log.Timber

class RegistrationIntentService : IntentService(RegistrationIntentService::class.java.simpleName) {

    override fun onHandleIntent(intent: Intent) {
        val GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID"

        val instanceID = InstanceID.getInstance(this)
        try {
            val token = instanceID.getToken(GOOGLE_PROJECT_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null)
            Timber.d("Received push token from Google.")

            DeviceUtils.sendPushNotificationToken(token)
        } catch (e: IOException) {
            // The run ends here, so no token is sent until the service is started again.
            Timber.e(e, "Push token request failed!")
        }
    }
}
