/*
 * Reads one fresh high-accuracy location fix for a caller in a coroutine, and returns null rather
 * than throwing whenever no fix can be had.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await

/**
 * Gives the screens the user's current location from the fused location provider.
 */
class LocationService {

    /**
     * The current location, or null when the location permission is missing, no fix can be had or
     * the provider fails.
     */
    @SuppressLint("MissingPermission")
    suspend fun getUserLocation(context: Context): Location? {
        // Either permission is enough to go on, and the check runs on every call, so a permission
        // granted or revoked while the app runs takes effect at once.
        val permitido = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!permitido) return null
        return try {
            // The token source is made here and never cancelled, so the await ends only when the
            // provider's task completes or fails.
            LocationServices.getFusedLocationProviderClient(context)
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, CancellationTokenSource().token)
                .await()
        } catch (e: Exception) {
            null
        }
    }
}
