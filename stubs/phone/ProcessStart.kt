// Stand-in for what a phone does when the app's process starts, which Robolectric leaves out: it creates the
// merged manifest's content providers (Firebase, ML Kit, androidx-startup) and plays the app's raw sounds.
package stubs.phone

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.google.firebase.FirebaseApp
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** Call before each run. Robolectric keeps library statics between runs of one sandbox and never creates the
 *  manifest's <provider>s; a phone starts each process fresh and creates them before Application.onCreate.
 *  So: forget the FirebaseApp / MlKitContext singletons, then create the providers, highest initOrder first. */
fun freshProcess() {
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FirebaseApp::class.java, "INSTANCES").clear()
    MlKitContext::class.java.declaredFields.single { it.type == MlKitContext::class.java } // obfuscated name
        .apply { isAccessible = true }.set(null, null)
    ShadowFirebaseMessaging.topics.clear()
    FakeCamera.frames = emptyList()
    FakeCamera.analyzers.clear()
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    for (p in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
    }
    // a phone plays the app's sounds; Robolectric's MediaPlayer.create answers null for a source it doesn't know
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
}
