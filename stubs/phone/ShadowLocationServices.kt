// Stand-in for Google Play services' fused location provider, which Robolectric lacks: it answers from the platform LocationManager's GPS fix.
package stubs.phone

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** LocationServices.getFusedLocationProviderClient(..) -> client answering from the platform LocationManager's GPS fix. */
@Implements(LocationServices::class, isInAndroidSdk = false)
class ShadowLocationServices {
    companion object {
        @JvmStatic @Implementation fun getFusedLocationProviderClient(a: Activity) = client(a)
        @JvmStatic @Implementation fun getFusedLocationProviderClient(c: Context) = client(c)

        private fun client(c: Context): FusedLocationProviderClient = stub { name, _ ->
            val lm = c.getSystemService(LocationManager::class.java)
            when (name) {
                "getCurrentLocation", "getLastLocation" -> Tasks.forResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                else -> Unit
            }
        }
    }
}
