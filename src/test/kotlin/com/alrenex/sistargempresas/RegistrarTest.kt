/*
 * Runs RegistrarActivity against the local CompanyServer. Each test types a company, id number and
 * key, presses Guardar and waits until the verifying toast gives way to the answer. It then checks
 * the toast and the stored preferences (the jlv query, its base64 form, PremierOk and the company
 * URLs), and the screen opened next. Failures come from CompanyServer.stop and brokenPage.
 */
package com.alrenex.sistargempresas

import android.util.Base64
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.CompanyServer

/** Registration against the server's empresas_usuarios. */
class RegistrarTest : AppTest() {

    /**
     * Only the company, id number and key vary; name, phone and email are fixed and reappear
     * inside the stored jlv.
     */
    private fun fill(screen: RegistrarActivity, empresa: String, dni: String, clave: String) {
        screen.findViewById<EditText>(R.id.editEmpresa).setText(empresa)
        screen.findViewById<EditText>(R.id.editDni).setText(dni)
        screen.findViewById<EditText>(R.id.editTarjeta).setText(clave)
        screen.findViewById<EditText>(R.id.editNombre).setText("Juan Perez")
        screen.findViewById<EditText>(R.id.editCel).setText("1155550000")
        screen.findViewById<EditText>(R.id.editEmail).setText("juan@empresa.example")
    }

    /** Guardar once, and waits for the answer to what was typed. */
    private fun press(empresa: String, dni: String, clave: String): RegistrarActivity {
        val screen = start(RegistrarActivity::class.java)
        fill(screen, empresa, dni, clave)
        screen.findViewById<Button>(R.id.btnGuardar).performClick()
        // Waits while the toast still shows the verifying message, so it returns on the first
        // other toast: the server's answer or an error.
        idleUntil { toast() != "Verificando información..." }
        return screen
    }

    @Test
    fun rightKeyRegistersAndReturnsToLogin() {
        val screen = press("ALRENEX", "20111222", "4321")
        // The jlv is the form's fields as a query string ending in an empty imei, stored as typed
        // and again base64-encoded.
        val jlv = "empresa=ALRENEX&dni=20111222&tarjeta=4321&cel=1155550000&email=juan@empresa.example&imei="
        assertEquals(jlv, prefs().getString("PremierJlv", ""))
        assertEquals(jlv, String(Base64.decode(prefs().getString("PremierJlvbase64", ""), Base64.DEFAULT)))
        assertEquals("Juan Perez", prefs().getString("PremierNombre", ""))
        assertEquals("Registración correcta", toast())
        assertEquals("SI", prefs().getString("PremierOk", ""))
        assertEquals("https://company.example/empresas/inicio.php", prefs().getString("UrlInicio", ""))
        assertEquals("https://company.example/empresas/productos.php", prefs().getString("UrlProductos", ""))
        assertEquals(LoginActivity::class.java.name, next(screen)!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun companyNameWithSpacesAndAccentsRegisters() {
        press("Añelo Motos", "40777888", "2468")
        assertEquals("Registración correcta", toast())
        // The spaced, accented company name is accepted and stores its own inicio URL, different
        // from the other company's.
        assertEquals("https://company.example/anelo/inicio.php", prefs().getString("UrlInicio", ""))
    }

    @Test
    fun eachMismatchHasItsMessage() {
        press("ALRENEX", "20111222", "9999")
        assertEquals("Clave incorrecta", toast())
        assertEquals("NO", prefs().getString("PremierOk", ""))
        // A wrong key leaves the company URLs unset.
        assertEquals("", prefs().getString("UrlInicio", ""))

        // The same id and key under an unknown company give a different message.
        press("NADIE", "20111222", "4321")
        assertEquals("Empresa no registrada en sistema", toast())
        assertEquals("NO", prefs().getString("PremierOk", ""))
    }

    @Test
    fun mostrarShowsTheStoredValuesAndBackOpensLogin() {
        registered()
        val screen = start(RegistrarActivity::class.java)
        // The id field is changed first, so Mostrar is seen overwriting it with the stored value.
        screen.findViewById<EditText>(R.id.editDni).setText("1")
        screen.findViewById<Button>(R.id.btnMostrar).performClick()
        assertEquals("20111222", screen.findViewById<EditText>(R.id.editDni).text.toString())
        assertEquals("ALRENEX", screen.findViewById<EditText>(R.id.editEmpresa).text.toString())
        @Suppress("DEPRECATION") screen.onBackPressed()
        assertEquals(LoginActivity::class.java.name, next(screen)!!.component!!.className)
    }

    @Test
    fun serverDownGivesConnectionError() {
        CompanyServer.stop()
        val screen = start(RegistrarActivity::class.java)
        fill(screen, "ALRENEX", "20111222", "4321")
        screen.findViewById<Button>(R.id.btnGuardar).performClick()
        // With the server stopped, the wait is the assertion: the test passes once the connection
        // error toast shows.
        idleUntil { toast() == "ERROR EN LA CONEXION" }
    }

    @Test
    fun pageThatIsNotJsonGivesConnectionError() {
        // A page that answers with something other than JSON is reported like a dead server and
        // leaves PremierOk at NO.
        brokenPage("/webservices/tablajsonencodeempresas.php")
        press("ALRENEX", "20111222", "4321")
        assertEquals("ERROR EN LA CONEXION", toast())
        assertEquals("NO", prefs().getString("PremierOk", ""))
    }
}
