// Stand-in for Firebase Cloud Messaging without Google Play services: a generated token, topic subscriptions recorded.
package stubs.phone

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** FirebaseMessaging without Google Play services: a generated token, topic subscriptions recorded. */
@Implements(FirebaseMessaging::class, isInAndroidSdk = false)
class ShadowFirebaseMessaging {
    @Implementation fun getToken(): Task<String> = Tasks.forResult(token)
    @Implementation fun deleteToken(): Task<Void> = Tasks.forResult(null)
    @Implementation fun subscribeToTopic(topic: String): Task<Void> { topics += topic; return Tasks.forResult(null) }
    @Implementation fun unsubscribeFromTopic(topic: String): Task<Void> { topics -= topic; return Tasks.forResult(null) }
    companion object {
        val token = "fake-fcm-token-" + java.util.UUID.randomUUID()
        val topics = mutableSetOf<String>()
    }
}
