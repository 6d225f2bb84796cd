/*
 * Base class for the Robolectric tests. Before each test it restarts the stub company server and
 * gives the app a fresh process. It offers helpers that drive activities, wait on the main looper,
 * seed shared preferences, feed GPS and camera input and query the server directly. Server answers
 * come on Volley's threads and are delivered on the main looper. A test must therefore idle that
 * looper, usually through idleUntil, before checking their effect.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import stubs.phone.FakeCamera
import stubs.phone.GreyImage
import stubs.phone.freshProcess
import stubs.server.CompanyServer

/** What the tests share: a phone started fresh (stubs/phone) with the company servers just seeded (stubs/server). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startPhone() {
        // Stopping first means every test gets a freshly seeded server, even if an earlier test
        // left it running or stopped it.
        CompanyServer.stop()
        CompanyServer.start()
        freshProcess()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run, as the phone would, until [done] holds (server answers come on other threads). */
    fun idleUntil(done: () -> Boolean) {
        // Polls every 10 ms for up to 10 seconds and runs pending main-thread work before each
        // check; on timeout the test fails.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Starts [type] without the location permission, checks that it asks for it, then grants it as the user does
     *  in that dialog; returns the screen shown then. */
    fun <T : Activity> startThenGrantLocation(type: Class<T>, intent: Intent? = null): T {
        val controller = (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup()
        val location = Manifest.permission.ACCESS_FINE_LOCATION
        assertEquals(location, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
        grant(location)
        // The dialog's answer is given by calling onRequestPermissionsResult directly with code
        // 101 and a granted result. The permission is granted first, so later permission checks
        // see it too.
        controller.get().onRequestPermissionsResult(101, arrayOf(location), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        return controller.get()
    }

    /** Makes the company server answer [path] with a page that is not JSON, as a failing PHP page does. */
    fun brokenPage(path: String) =
        (System.getProperties()["stubs.server.running"] as HttpsServer).createContext(path) { exchange ->
            val page = "<html><body>Fatal error</body></html>".toByteArray()
            // Status 200 with a body that is not JSON, so the app meets a parse failure rather
            // than an HTTP error.
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }

    fun gpsFix(latitude: Double, longitude: Double) =
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })

    /** Puts a QR code of [text] before the camera. */
    fun showCamera(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // One byte per pixel, row by row, with x = i % 240 and y = i / 240; set modules become 0
        // and the rest -1.
        FakeCamera.show(GreyImage(240, 240, ByteArray(240 * 240) { i -> if (matrix.get(i % 240, i / 240)) 0 else -1 }))
    }

    fun prefs() = app.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)

    /**
     * commit writes synchronously, so the values are there before the next activity reads them.
     */
    fun store(vararg values: Pair<String, String>) =
        prefs().edit().apply { values.forEach { putString(it.first, it.second) } }.commit()

    /** A user who accepted the terms and registered with the seeded company ALRENEX. */
    fun registered() = store(
        "PremierCondiciones" to "S", "PremierDNI" to "20111222", "PremierEmpresa" to "ALRENEX",
        "PremierTarjeta" to "4321", "PremierNombre" to "Juan", "PremierOk" to "SI", "PremierJlvbase64" to "amx2",
        "UrlInicio" to "https://company.example/empresas/inicio.php",
        "UrlQrcode" to "https://company.example/empresas/qrcode.php",
        "UrlProductos" to "https://company.example/empresas/productos.php", "desarrollador" to "Carlos")

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup().get()

    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun loaded(webView: WebView): String? = shadowOf(webView).lastLoadedUrl

    /** Asks the company server directly, to see what the app stored there. */
    fun ask(url: String, vararg form: Pair<String, String>): JSONArray {
        var answer: String? = null
        // The pairs are sent as POST form fields. A network error is rethrown on the main thread
        // while idling, which fails the test.
        Volley.newRequestQueue(app).add(object : StringRequest(Request.Method.POST, url, { answer = it }, { throw it }) {
            override fun getParams() = form.toMap()
        })
        idleUntil { answer != null }
        return JSONArray(answer)
    }
}
