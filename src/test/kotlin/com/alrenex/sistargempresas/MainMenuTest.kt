/*
 * Drives MainActivity through Robolectric after registered() has stored a registration. The tests
 * check the drawer size, the toolbar title and the URL the home WebView loads. They also check
 * which screen each menu item or drawer destination launches. Launched screens are read back as
 * intents with next, and idle runs queued work so loads and navigation finish before the asserts.
 */
package com.alrenex.sistargempresas

import android.app.Activity
import android.webkit.WebView
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The main menu, its home page and the drawer entries that open their screens. */
class MainMenuTest : AppTest() {

    @Test
    fun drawerToolbarHomePageAndOptions() {
        registered()
        // Overrides the stored name and base64 jlv so the home URL shows how each is encoded: the
        // accented name in UTF-8 percent form, and the plus and equals of the jlv escaped.
        store("PremierNombre" to "José", "PremierJlvbase64" to "am+x2=")
        val main = start(MainActivity::class.java)
        idle()
        assertEquals(11, main.findViewById<NavigationView>(R.id.nav_view).menu.size())
        assertEquals("Inicio", main.supportActionBar!!.title)
        val home = loaded(main.findViewById<WebView>(R.id.websitio))!!
        // tmpvaljlv is matched only as digits, so the test does not pin its value.
        assertTrue(home, home.matches(Regex(
            "https://company\\.example/empresas/inicio\\.php\\?version=3\\.0&names=Jos%C3%A9&jlv=am%2Bx2%3D&tmpvaljlv=\\d+")))

        shadowOf(main).clickMenuItem(R.id.action_registrar)
        assertEquals(RegistrarActivity::class.java.name, next(main)!!.component!!.className)
    }

    @Test
    fun eachDrawerEntryOpensItsScreen() {
        registered()
        val qrcode = "https://company.example/empresas/qrcode.php"
        val productos = "https://company.example/empresas/productos.php"
        // Maps each drawer destination to the activity it launches and the URL or QR extra that
        // activity needs; gallery and slideshow share one activity and differ only in the Qrcode
        // text.
        val entries = mapOf(
            R.id.inventarioFragment to (InventarioActivity::class.java to mapOf("UrlProductos" to productos)),
            R.id.etiquetasFragment to (EtiquetasActivity::class.java to mapOf("UrlQrcode" to qrcode)),
            R.id.productosFragment to (WebViewProductos::class.java to mapOf("UrlQrcode" to qrcode)),
            R.id.barcodeFragment to (BarcodeActivity::class.java to mapOf("UrlProductos" to productos)),
            R.id.printerFragment to (PrinterActivity::class.java to mapOf("UrlQrcode" to qrcode)),
            R.id.nav_gallery to (WebViewActividades::class.java to mapOf("Qrcode" to "{id=id=ACTIVIDADES;empresa.example}")),
            R.id.nav_slideshow to (WebViewActividades::class.java to mapOf("Qrcode" to "{id=id=NOTIFICACIONES;empresa.example}")),
            R.id.inicioFragment to (QrcodeActivity::class.java to mapOf("UrlQrcode" to qrcode)),
            R.id.otrasOpcionesFragment to (QrcodeActivity::class.java to mapOf("UrlQrcode" to qrcode)),
        )
        for ((destination, expected) in entries) {
            val main = start(MainActivity::class.java)
            main.findNavController(R.id.nav_host_fragment_content_main).navigate(destination)
            idle()
            // Drains every intent the activity started and keeps the last one, the screen the
            // destination opened; last throws if nothing was started, failing the test.
            val opened = generateSequence { next(main) }.last()
            assertEquals(expected.first.name, opened.component!!.className)
            assertEquals("Juan", opened.getStringExtra("names"))
            assertEquals("amx2", opened.getStringExtra("jlv"))
            expected.second.forEach { (key, value) -> assertEquals(value, opened.getStringExtra(key)) }
        }
        // The location destination is checked on its own, by launched class only and without the
        // extras.
        val main = start(MainActivity::class.java)
        main.findNavController(R.id.nav_host_fragment_content_main).navigate(R.id.webViewUbicacion)
        assertEquals(WebViewUbicacion::class.java.name, next(main)!!.component!!.className)
    }
}
