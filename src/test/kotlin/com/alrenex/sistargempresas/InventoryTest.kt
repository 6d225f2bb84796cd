/*
 * Tests the inventory screen and its two label readers against the stub server. There, inventory 1
 * starts with three labels, one of them read by the registered user. Each reader shows three
 * counters, which counters returns as session count, inventory total and this user's total. Tests
 * type labels or show QR codes to the fake camera, then wait for the spoken reply or the counters.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.RequestQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The inventory choice, the typed labels and the camera labels. */
class InventoryTest : AppTest() {

    /**
     * The reader's spoken reply is the main sign that a label was handled, so tests wait on it.
     */
    private fun spoken(): String? = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    private fun counters(screen: Activity) = listOf(R.id.contadorinventario, R.id.cantinventariada, R.id.contadordni)
        .map { screen.findViewById<EditText>(it).text.toString() }

    /** The inventory screen of ALRENEX, its inventories loaded. */
    private fun inventory(): InventarioActivity {
        registered()
        // This value reaches the readers as the jlv extra.
        store("PremierJlv" to "empresa=ALRENEX")
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val screen = start(InventarioActivity::class.java)
        // The spinner gets its adapter only once the server's inventories have arrived.
        idleUntil { screen.findViewById<Spinner>(R.id.spinnerinventario).adapter != null }
        return screen
    }

    /** A reader of inventory 1 (labels of 8 to 12 characters holding ETQ, digits and ETQ only), as the inventory
     *  screen opens it: by [button] in the mode at [mode] (0 adds, 1 removes). */
    private fun <T : Activity> reader(type: Class<T>, button: Int, mode: Int): T {
        val choice = inventory()
        choice.findViewById<Spinner>(R.id.spinnermodo).setSelection(mode)
        idle()
        choice.findViewById<Button>(button).performClick()
        val screen = start(type, next(choice)!!)
        idleUntil { counters(screen)[2].isNotEmpty() }
        // Before any read there is no session count yet, the inventory holds three labels, and
        // this user has read one.
        assertEquals(listOf("", "3", "1"), counters(screen))
        return screen
    }

    @Test
    fun inventoriesFillTheSpinnerAndOpenTheReaders() {
        val screen = inventory()
        val inventories = screen.findViewById<Spinner>(R.id.spinnerinventario)
        assertEquals(listOf("1-Deposito central", "2-Salon ventas"),
            (0 until inventories.adapter.count).map { inventories.adapter.getItem(it) })
        // Index 1 picks the second inventory and mode 1 the removing mode, which reaches the
        // reader as the idModo extra "-".
        inventories.setSelection(1)
        screen.findViewById<Spinner>(R.id.spinnermodo).setSelection(1)
        idle()
        screen.findViewById<Button>(R.id.buttonleerscanner).performClick()
        val scanner = next(screen)!!
        assertEquals(LeerScannerActivity::class.java.name, scanner.component!!.className)
        assertEquals("2-Salon ventas", scanner.getStringExtra("idinventario"))
        assertEquals("-", scanner.getStringExtra("idModo"))
        assertEquals("empresa=ALRENEX", scanner.getStringExtra("jlv"))
        screen.findViewById<Button>(R.id.buttonleeretiquetas).performClick()
        assertEquals(Leer_Etiquetas_Activity::class.java.name, next(screen)!!.component!!.className)
    }

    private fun type(screen: LeerScannerActivity, label: String) {
        val field = screen.findViewById<EditText>(R.id.lecturascanner)
        field.setText(label)
        // Only the key-down event of Enter is sent, and it is what submits the typed label.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun typedLabelIsAddedCountedAndSpoken() {
        val screen = reader(LeerScannerActivity::class.java, R.id.buttonleerscanner, 0)
        type(screen, "ETQ12345")
        idleUntil { spoken() == "1" }
        // Each counter rises by one: session 1, inventory 3 to 4, user 1 to 2. The spoken 1 is the
        // session count.
        assertEquals(listOf("1", "4", "2"), counters(screen))
        assertEquals("Etiqueta registrada", screen.findViewById<TextView>(R.id.resultTextView).text.toString())

        // Sending the same label again through Procesar is refused as already registered.
        screen.findViewById<EditText>(R.id.lecturascanner).setText("ETQ12345")
        screen.findViewById<Button>(R.id.buttonprocesar).performClick()
        idleUntil { spoken() == "Etiqueta ya registrada" }
    }

    @Test
    fun twoLabelsReadInQuickSuccessionAreBothSent() {
        val screen = reader(LeerScannerActivity::class.java, R.id.buttonleerscanner, 0)
        // a slow network: neither request is under way before the second label is read
        val queue = ReflectionHelpers.getField<Lazy<RequestQueue>>(screen, "requestQueue").value
        // With the queue stopped, both requests wait together, so the second is queued before the
        // first answer arrives.
        queue.stop()
        type(screen, "ETQ12345")
        type(screen, "ETQ12346")
        queue.start()
        idleUntil {
            // The server must then hold 3 labels for this user: the 1 seeded plus the 2 read.
            ask("https://inventario.example/login/datosinventario.php",
                "dni" to "20111222", "empresa" to "ALRENEX", "idInventario" to "1").getJSONObject(0).getString("cantidaddni") == "3"
        }
    }

    @Test
    fun readersGoOnOnceLocationIsGrantedInTheDialog() {
        registered()
        grant(Manifest.permission.CAMERA)
        for (type in listOf(LeerScannerActivity::class.java, Leer_Etiquetas_Activity::class.java)) {
            // Denied again for each reader, because the grant from the first pass would otherwise
            // carry over.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val screen = startThenGrantLocation(type, Intent(app, type).putExtra("idinventario", "1-Deposito central")
                .putExtra("idModo", "+").putExtra("names", "Juan").putExtra("UrlQrcode", ""))
            // A user count of 1 shows the reader loaded its data after the grant.
            idleUntil { counters(screen)[2] == "1" }
        }
    }

    @Test
    fun pagesThatAreNotJsonGiveConnectionError() {
        val screen = reader(Leer_Etiquetas_Activity::class.java, R.id.buttonleeretiquetas, 0)
        // Only the insert page is broken, so the reader's earlier calls have already succeeded.
        brokenPage("/login/insertinventario.php")
        showCamera("ETQ55555")
        idleUntil { screen.vEtiqueta == "ETQ55555" }
        screen.findViewById<Button>(R.id.buttonprocesar).performClick()
        idleUntil { toast() == "ERROR EN LA CONEXION" }

        // Cleared so that the second wait cannot match the first toast.
        ShadowToast.reset()
        brokenPage("/login/spinnerinventario.php")
        start(InventarioActivity::class.java)
        idleUntil { toast() == "ERROR EN LA CONEXION" }
    }

    @Test
    fun labelsBreakingARuleAreNotSent() {
        val screen = reader(LeerScannerActivity::class.java, R.id.buttonleerscanner, 0)
        type(screen, "ETQ1")
        // ETQ1 gets no spoken reply at all, unlike the longer wrong labels below.
        assertEquals(null, spoken())
        // Each label breaks one rule: letters other than E, T and Q; a dash; 13 characters; 6
        // characters.
        for (label in listOf("ABC12345", "ETQ-1234", "ETQ1234567890", "ETQ123")) {
            // Clearing before each label stops an earlier rejection from passing for this one.
            ShadowTextToSpeech.getLastTextToSpeechInstance().let { shadowOf(it).clearLastSpokenText() }
            type(screen, label)
            assertEquals(label, "Formato etiqueta incorrecto", spoken())
        }
        // permitirsolo ignores case: a lower-case e is one of the allowed characters
        type(screen, "ETQ12e45")
        idleUntil { spoken() == "1" }
        assertEquals(listOf("1", "4", "2"), counters(screen))
    }

    @Test
    fun removingLabelsRestartsTheSessionCounter() {
        val screen = reader(LeerScannerActivity::class.java, R.id.buttonleerscanner, 1)
        // In removing mode, the session counter shows 0, the inventory drops from 3 to 2, and this
        // user's count drops from 1 to 0.
        type(screen, "ETQ00003")
        idleUntil { spoken() == "0" }
        assertEquals(listOf("0", "2", "0"), counters(screen))
        type(screen, "ETQ99999")
        idleUntil { spoken() == "Etiqueta no registrada" }
    }

    @Test
    fun cameraLabelIsCheckedAndSentWithProcesar() {
        val screen = reader(Leer_Etiquetas_Activity::class.java, R.id.buttonleeretiquetas, 0)
        val result = screen.findViewById<TextView>(R.id.resultTextView)
        showCamera("ETQ55555")
        idleUntil { screen.vEtiqueta == "ETQ55555" }
        // The rejected read is shown and spoken, yet the test expects Procesar afterwards to
        // register a label all the same.
        showCamera("ETQ-5555")
        idleUntil { result.text.toString() == "ETQ-5555" }
        assertEquals("Formato etiqueta incorrecto", spoken())
        screen.findViewById<Button>(R.id.buttonprocesar).performClick()
        idleUntil { spoken() == "1" }
        assertEquals(listOf("1", "4", "2"), counters(screen))
        assertEquals("Etiqueta registrada", result.text.toString())
    }

    @Test
    fun cameraLabelRemovedInMinusMode() {
        val screen = reader(Leer_Etiquetas_Activity::class.java, R.id.buttonleeretiquetas, 1)
        showCamera("ETQ00001")
        idleUntil { screen.vEtiqueta == "ETQ00001" }
        screen.findViewById<Button>(R.id.buttonprocesar).performClick()
        // The inventory total falling from 3 to 2 shows the removal reached the server.
        idleUntil { counters(screen)[1] == "2" }
        // another user's label: this user's count stays
        assertEquals(listOf("0", "2", "1"), counters(screen))
    }
}
