/*
 * Turns each incoming push message into a notification. onMessageReceived reads the "message" text
 * from the payload and passes it to showNotification, which builds an auto-cancelling notification
 * that opens MainActivity when tapped.
 */
package com.elvanex.ikijapan.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.elvanex.ikijapan.MainActivity
import com.elvanex.ikijapan.R
import com.google.android.gms.gcm.GcmListenerService

class IkiJapanGcmListenerService : GcmListenerService() {

    companion object {
        /** Notification ID used for showing push messages.  */
        var NOTIFICATION_ID = 1
    }

    /** Access to the Android Notification service.  */
    private var mNotificationManager: NotificationManager? = null

    override fun onMessageReceived(from: String?, data: Bundle?) {
        super.onMessageReceived(from, data)
        // The payload bundle is force-unwrapped, so a null bundle throws before any notification
        // is built.
        val message: String = data!!.getString("message")
        showNotification(message)
    }

    private fun showNotification(message: String) {
        // Looked up on every message, so the field is set before notify uses it below.
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val contentIntent = PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java), 0)
        val mBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
        mBuilder.setContentIntent(contentIntent)
        // Posting with the same ID each time replaces any earlier push notification instead of
        // adding another.
        mNotificationManager!!.notify(NOTIFICATION_ID, mBuilder.build())
    }
}
