/*
 * Shows a single high-importance notification that opens the login screen when tapped.
 */
package com.alrenex.sistargempresas.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.alrenex.sistargempresas.LoginActivity
import com.alrenex.sistargempresas.R

/**
 * The same id is given to the channel and to the builder, and on Android 8 and later they must
 * match for the notification to appear.
 */
private const val CHANNEL_ID = "ALRENEX_EMPRESAS"
/**
 * Used as both the notification id and the pending intent's request code, so each new message
 * replaces the previous notification and its intent.
 */
private const val NOTIFICATION_ID = 0

/**
 * Posts messageBody as a notification on the app's channel, creating the channel first. A tap opens
 * the app at its start screen.
 */
fun sendNotification(notificationManager: NotificationManager, messageBody: String, applicationContext: Context) {
    // Channels exist only from Android 8 on; creating an existing channel again does not fail, so
    // this can run on every call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationManager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(R.string.notificaciones_canal),
                NotificationManager.IMPORTANCE_HIGH
            )
        )
    }
    val intent = Intent(applicationContext, LoginActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val pendingIntent = PendingIntent.getActivity(
        applicationContext, NOTIFICATION_ID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(applicationContext.getString(R.string.app_name))
        .setContentText(messageBody)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    notificationManager.notify(NOTIFICATION_ID, notification)
}
