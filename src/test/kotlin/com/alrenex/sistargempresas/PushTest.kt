/*
 * Feeds RemoteMessage objects straight into MyFirebaseMessagingService.onMessageReceived and
 * onNewToken. It then reads what the Robolectric NotificationManager holds and the token the
 * service reports. The posting tests grant POST_NOTIFICATIONS first; the data-only test grants
 * nothing and expects nothing posted.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.alrenex.sistargempresas.notifications.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push notifications, called as FCM calls the service. */
class PushTest : AppTest() {

    private fun service() = Robolectric.setupService(MyFirebaseMessagingService::class.java)

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A message as FCM hands it on: its fields in a Bundle, a notification one marked by gcm.n.e. */
    private fun message(vararg fields: Pair<String, String>) =
        RemoteMessage(Bundle().apply { putString("from", "/topics/ALRENEX_EMPRESAS"); fields.forEach { putString(it.first, it.second) } })

    @Test
    fun messageBecomesANotificationThatOpensTheApp() {
        grant(Manifest.permission.POST_NOTIFICATIONS)
        service().onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.body" to "Nueva tarea asignada"))
        val notification = posted().single()
        assertEquals("Nueva tarea asignada", notification.extras.getString(Notification.EXTRA_TEXT))
        // Tapping the notification starts LoginActivity, as the PendingIntent's saved intent
        // shows.
        assertEquals(LoginActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun messageWithOnlyATitleShowsTheTitle() {
        grant(Manifest.permission.POST_NOTIFICATIONS)
        // With no body, the title becomes the notification text.
        service().onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.title" to "Reunion"))
        assertEquals("Reunion", posted().single().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun dataOnlyMessagePostsNothingAndNewTokensAreKept() {
        service().onMessageReceived(message("tarea" to "501"))
        assertTrue(posted().isEmpty())
        // Before any onNewToken call, getToken gives the string empty.
        assertEquals("empty", MyFirebaseMessagingService.getToken(app))
        service().onNewToken("token-nuevo")
        assertEquals("token-nuevo", MyFirebaseMessagingService.getToken(app))
    }
}
