/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. Each message is
 * logged, and only its notification part is shown, through the util sendNotification with the
 * system NotificationManager. Each new token is saved in the private preferences "_" under "fb",
 * which is where getToken reads it back.
 */
package com.alrenex.sistargempresas.notifications

import android.app.NotificationManager
import android.content.Context
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alrenex.sistargempresas.util.sendNotification

class MyFirebaseMessagingService : FirebaseMessagingService(){

    companion object {
        private const val TAG = "MyFirebaseMsgService"

        /**
         * Reads the value that onNewToken saved, and gives "empty" before any token has been
         * stored.
         */
        fun getToken(context: Context): String? {
            return context.getSharedPreferences("_", Context.MODE_PRIVATE)
                .getString("fb", "empty")
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "From: ${message.from}")

        message.data?.let {
            Log.d(TAG, "Message data payload: " + message.data)
        }

        message.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            // Only messages with a notification part are shown, with the title when there is no
            // body. Data-only messages are just logged.
            sendNotification(it.body ?: it.title.orEmpty())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //ESTA ES LA FORMA CORRECTA DE CAPTURAR EL TOKEN
        Log.e("newToken", "Token received")

        // apply updates the in-memory preferences at once and writes them to disk later, so
        // getToken in this process sees the new token right away.
        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString("fb", token).apply()

        Log.d(TAG, "Refreshed token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
    }

    private fun sendNotification(messageBody: String) {
        val notificationManager = ContextCompat.getSystemService(
            applicationContext,
            NotificationManager::class.java
        ) as NotificationManager

        // This calls the imported three-argument util function, not this one-argument member, so
        // there is no recursion.
        sendNotification(notificationManager, messageBody, applicationContext)
    }
}
