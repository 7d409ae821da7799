/*
 * Builds and posts the app's notifications on one low-importance channel. Every builder call first
 * registers that channel on Android O and newer, using the title passed in as the channel name.
 * notifyFile and resetRetryNotification post under one shared id, so a newer notification replaces
 * the older one. The built notifications from createFileNotification and createPopupNotification
 * are returned rather than posted, for the caller to post or use as it chooses.
 */
package com.elvolio.savevideofb.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.elvolio.savevideofb.linkpaste.ChatHeadService
import com.elvolio.savevideofb.services.DownloadFileServices

class NotificationHelper {
    companion object {
        private const val CHANNEL_ID = "save_video_fb"
        /**
         * Shared by notifyFile and resetRetryNotification, so only the latest of them stays on
         * screen.
         */
        private const val ID_FILE = 88773496

        private fun builder(context: Context, text: String, subText: String, title: String, ongoing: Boolean): NotificationCompat.Builder {
            // Creating a channel that already exists only updates its name, so the name shown in
            // settings is the title of the latest call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW)
                )
            }
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setOngoing(ongoing)
        }

        fun createFileNotification(context: Context, text: String, subText: String, title: String, ongoing: Boolean): Notification =
            builder(context, text, subText, title, ongoing).build()

        fun notifyFile(context: Context, text: String, subText: String, title: String) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(ID_FILE, builder(context, text, subText, title, false).setAutoCancel(true).build())
        }

        /** A failed download: tapping the notification asks DownloadFileServices to retry the file. */
        fun resetRetryNotification(context: Context, text: String, subText: String, title: String, path: String) {
            val retry = Intent(context, DownloadFileServices::class.java).putExtra("retry", true).putExtra("path", path)
            // The request code comes from the path's hash, so each path gets its own
            // PendingIntent. With FLAG_UPDATE_CURRENT, a second failure of the same path refreshes
            // the extras. FLAG_IMMUTABLE is required by Android 12 and newer.
            val pendingIntent = PendingIntent.getService(context, path.hashCode(), retry,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(ID_FILE, builder(context, text, subText, title, false).setAutoCancel(true).setContentIntent(pendingIntent).build())
        }

        /**
         * Removes every notification this app has posted, not only those posted under ID_FILE.
         */
        fun cancelAll(context: Context) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        }

        /** The bubble's notification: tapping it stops ChatHeadService. */
        fun createPopupNotification(context: Context, text: String, subText: String, title: String, ongoing: Boolean): Notification {
            val stop = Intent(context, ChatHeadService::class.java).putExtra("stop", true)
            // Request code 0 and a fixed intent, so every popup notification reuses the same stop
            // PendingIntent.
            val pendingIntent = PendingIntent.getService(context, 0, stop,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            return builder(context, text, subText, title, ongoing).setContentIntent(pendingIntent).build()
        }
    }
}
