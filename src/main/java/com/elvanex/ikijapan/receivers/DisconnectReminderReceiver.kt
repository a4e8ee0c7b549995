/*
 * On the reminder broadcast, posts a notification titled with the app name and carrying the
 * disconnect_reminder text, unless the user has turned the reminder off.
 */
package com.elvanex.ikijapan.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.elvanex.ikijapan.R
import com.elvanex.ikijapan.utils.Utils

/**
 * The reminder alarm (com.elvanex.ikijapan.DISCONNECT_REMINDER): tells the user, when the reminder
 * is on, that the Wi-Fi will soon disconnect.
 */
class DisconnectReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Reads the flag that SettingActivity's switch writes; when it is off, the broadcast is
        // ignored.
        if (!Utils.reminderEnabled()) return
        val message = context.getString(R.string.disconnect_reminder)
        val notification = NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id means a repeated reminder replaces the one still shown instead of adding
        // another, and setAutoCancel removes it when tapped.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 2
    }
}
