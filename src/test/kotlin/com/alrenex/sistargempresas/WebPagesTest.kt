/*
 * Starts the WebView and scanner screens with location and camera granted, a GPS fix and a stored
 * registration. It checks the exact URLs they load or hand on. Each URL carries latitude and
 * longitude, a percent-encoded qrcode value and the user's name and jlv. Camera frames come
 * through showCamera, and screens whose location was denied resume through startThenGrantLocation.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Web pages with the location, the company QR, the product barcode, the location page. */
class WebPagesTest : AppTest() {
    private val qrcodeUrl = "https://company.example/empresas/qrcode.php"
    private val productosUrl = "https://company.example/empresas/productos.php"
    /**
     * Common end of URLs built from stored values: the name and jlv percent-encoded, then
     * tmpvaljlv as any digits. It is a regex, so it is appended after Regex.escape of the fixed
     * part.
     */
    private val tail = "&names=Jos%C3%A9&jlv=am%2Bx2%3D&tmpvaljlv=\\d+"

    private fun located() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        gpsFix(-34.6, -58.4)
        registered()
        // An accented name and a jlv holding + and = make the encoding visible in the URLs.
        store("PremierNombre" to "José", "PremierJlvbase64" to "am+x2=")
    }

    private fun assertLoads(webView: WebView, pattern: String) {
        val url = loaded(webView)!!
        assertTrue(url, url.matches(Regex(pattern)))
    }

    @Test
    fun activitiesPageCarriesTheLocation() {
        located()
        val screen = start(WebViewActividades::class.java,
            Intent(app, WebViewActividades::class.java).putExtra("Qrcode", "{id=id=ACTIVIDADES;empresa.example}"))
        idle()
        // The Qrcode extra is sent percent-encoded, with braces, equals signs and semicolons
        // escaped.
        assertLoads(screen.findViewById(R.id.webView), Regex.escape(
            "$qrcodeUrl?latitud=-34.6&longitud=-58.4&qrcode=%7Bid%3Did%3DACTIVIDADES%3Bempresa.example%7D") + tail)
    }

    @Test
    fun screensGoOnOnceLocationIsGrantedInTheDialog() {
        registered()
        grant(Manifest.permission.CAMERA)
        gpsFix(-34.6, -58.4)
        for (page in listOf(WebViewActividades::class.java, WebViewProductos::class.java, WebViewUbicacion::class.java)) {
            // Location is revoked before each screen, so every one starts without it and must go
            // on after the grant.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val url = loaded(startThenGrantLocation(page).findViewById(R.id.webView))!!
            assertTrue(url, url.contains("?latitud=-34.6&longitud=-58.4&qrcode="))
        }
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        showCamera("https://company.example/asistencia.php?id=77")
        val qr = startThenGrantLocation(QrcodeActivity::class.java, Intent(app, QrcodeActivity::class.java)
            .putExtra("names", "Juan").putExtra("jlv", "amx2").putExtra("UrlQrcode", qrcodeUrl))
        // The scanners finish once they act on a code, so waiting for isFinishing shows they went
        // on after the grant.
        idleUntil { qr.isFinishing }
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        showCamera("{id=IDPRODUCTO;M110;U-0001;ALRENEX}")
        val barcode = startThenGrantLocation(BarcodeActivity::class.java, Intent(app, BarcodeActivity::class.java)
            .putExtra("names", "Juan").putExtra("jlv", "amx2").putExtra("UrlProductos", productosUrl))
        idleUntil { barcode.isFinishing }
    }

    @Test
    fun companyQrOpensItsPage() {
        located()
        showCamera("https://company.example/asistencia.php?id=77")
        val screen = start(QrcodeActivity::class.java, Intent(app, QrcodeActivity::class.java)
            .putExtra("names", "Juan").putExtra("jlv", "amx2").putExtra("UrlQrcode", qrcodeUrl))
        idleUntil { screen.isFinishing }
        val opened = next(screen)!!
        // For a URL QR, the whole scanned URL becomes the encoded qrcode value, followed by the
        // names and jlv extras; WebViewActivity then loads that URL unchanged.
        val url = "$qrcodeUrl?latitud=-34.6&longitud=-58.4&qrcode=https%3A%2F%2Fcompany.example%2Fasistencia.php%3Fid%3D77" +
            "&names=Juan&jlv=amx2"
        assertEquals(url, opened.getStringExtra("url"))
        val page = start(WebViewActivity::class.java, opened)
        assertEquals(url, loaded(page.findViewById(R.id.webView)))
    }

    @Test
    fun otherQrStaysShown() {
        located()
        showCamera("HOLA MUNDO id=5")
        val screen = start(QrcodeActivity::class.java, Intent(app, QrcodeActivity::class.java)
            .putExtra("names", "Juan").putExtra("jlv", "amx2").putExtra("UrlQrcode", qrcodeUrl))
        val result = screen.findViewById<TextView>(R.id.resultTextView)
        // Text that is not a URL is only shown: the screen stays open and starts nothing.
        idleUntil { result.text.toString() == "HOLA MUNDO id=5" }
        assertFalse(screen.isFinishing)
        assertNull(next(screen))
    }

    private fun barcodeScreen(code: String): BarcodeActivity {
        located()
        showCamera(code)
        return start(BarcodeActivity::class.java, Intent(app, BarcodeActivity::class.java)
            .putExtra("names", "José").putExtra("jlv", "am+x2=").putExtra("UrlProductos", productosUrl))
    }

    @Test
    fun productCodeOpensTheProductPage() {
        val screen = barcodeScreen("{id=IDPRODUCTO;M110;U-0001;ALRENEX}")
        idleUntil { screen.isFinishing }
        val opened = next(screen)!!
        assertEquals(WebViewProductos::class.java.name, opened.component!!.className)
        // A product code adds urlredireccion=S ahead of the location, and the accented name and
        // jlv extras come out percent-encoded.
        val url = "$productosUrl?urlredireccion=S&latitud=-34.6&longitud=-58.4&qrcode=%7Bid%3DIDPRODUCTO%3BM110%3BU-0001%3BALRENEX%7D" +
            "&names=Jos%C3%A9&jlv=am%2Bx2%3D"
        assertEquals(url, opened.getStringExtra("url"))
        val page = start(WebViewProductos::class.java, opened)
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, loaded(webView))
        // Blanking the page first shows that Actualizar reloads the same product URL.
        webView.loadUrl("about:blank")
        page.findViewById<Button>(R.id.btnActualizar).performClick()
        idle()
        assertEquals(url, loaded(webView))
    }

    @Test
    fun procesarWrapsOtherCodes() {
        val screen = barcodeScreen("LOTE-7{id=IDPRODUCTO;M150}")
        val result = screen.findViewById<TextView>(R.id.resultTextView)
        idleUntil { result.text.toString() == "LOTE-7{id=IDPRODUCTO;M150}" }
        assertNull(next(screen))
        screen.findViewById<Button>(R.id.btnProcesar).performClick()
        // Procesar wraps any other scan as id=BARCODE, the code and a fixed domain inside braces,
        // encoded as a whole, whether or not the code holds braces itself.
        assertTrue(next(screen)!!.getStringExtra("url")!!.contains("&qrcode=%7Bid%3DBARCODE%2CLOTE-7%7Bid%3DIDPRODUCTO%3BM150%7D%2Calrenex.com%7D&"))

        val plain = barcodeScreen("7791234567890")
        val shown = plain.findViewById<TextView>(R.id.resultTextView)
        idleUntil { shown.text.toString() == "7791234567890" }
        plain.findViewById<Button>(R.id.btnProcesar).performClick()
        assertTrue(next(plain)!!.getStringExtra("url")!!.contains("&qrcode=%7Bid%3DBARCODE%2C7791234567890%2Calrenex.com%7D&"))
    }

    @Test
    fun productsPageWithoutUrlUsesTheLocation() {
        located()
        // Started with no url extra, the products page builds its own URL from the location and a
        // PRODUCTOS qrcode, without urlredireccion.
        val page = start(WebViewProductos::class.java)
        idle()
        assertLoads(page.findViewById(R.id.webView), Regex.escape(
            "$productosUrl?latitud=-34.6&longitud=-58.4&qrcode=%7Bid%3Did%3DPRODUCTOS%3Bempresa.example%7D") + tail)
    }

    @Test
    fun locationPageLoadsAndUpdates() {
        located()
        val page = start(WebViewUbicacion::class.java)
        idle()
        val webView = page.findViewById<WebView>(R.id.webView)
        fun expected(fix: String) = Regex.escape("$qrcodeUrl?$fix&qrcode=%7Bid%3Did%3DACTUALIZAR_UBICACION%3Bempresa.example%7D") + tail
        assertLoads(webView, expected("latitud=-34.6&longitud=-58.4"))
        // A new fix before Actualizar shows the page reloads with the current location, not the
        // first one.
        gpsFix(-31.4, -64.2)
        page.findViewById<Button>(R.id.btnActualizar).performClick()
        idle()
        assertLoads(webView, expected("latitud=-31.4&longitud=-64.2"))
    }
}
