/*
 * Tests the product search list, product label printing, work order and budget printing, and the
 * printer bytes. They run against the stub company server and Robolectric's shadow Bluetooth. Each
 * screen is started from the intent the previous screen fired. Devices are made bonded before the
 * screen that lists them starts. Printed output is read back from the shadow socket's output sink.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.server.CompanyServer
import java.util.UUID

/** The catalogue, the product label printing, the work order and budget printing. */
class CatalogueTest : AppTest() {

    private fun search(text: String): RecyclerView {
        val screen = start(EtiquetasActivity::class.java)
        screen.findViewById<EditText>(R.id.buscarproducto).setText(text)
        screen.findViewById<Button>(R.id.boton).performClick()
        // The list screen is started from the intent the search button fired, so it gets the typed
        // search.
        val list = start(RecyclerViewActivity::class.java, next(screen)!!)
        val recycler = list.findViewById<RecyclerView>(R.id.lista_recycler)
        idleUntil { recycler.adapter != null }
        // Measuring and laying out on a tall 1080 by 4000 area creates the view holders; without
        // it, findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 4000)
        return recycler
    }

    @Test
    fun searchShowsCardsThatOpenTheProduct() {
        val recycler = search("moto")
        // The seeded catalogue has two products matching moto, and the first card shows the first
        // one.
        assertEquals(2, recycler.adapter!!.itemCount)
        val card = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        assertEquals("Moto Urbana 110", text(R.id.titulo_cardview))
        assertEquals("$1850000.00", text(R.id.precio_cardview))
        assertEquals("Cod.Unic.:U-0001", text(R.id.codunico_cardview))
        assertEquals("Codigo :M110", text(R.id.codigo_cardview))
        assertEquals("Color: Rojo", text(R.id.color_cardview))

        card.performClick()
        val product = start(ProductosActivity::class.java, next(recycler.context as RecyclerViewActivity)!!)
        assertEquals("Moto Urbana 110", product.findViewById<TextView>(R.id.nombre_producto).text.toString())
        assertEquals("M110", product.findViewById<TextView>(R.id.codigo_producto).text.toString())
        assertEquals("MT-110-A1", product.findViewById<TextView>(R.id.motor).text.toString())
        assertEquals("CH-110-0001", product.findViewById<TextView>(R.id.chasis).text.toString())
    }

    @Test
    fun searchWithoutMatchShowsNoCard() {
        assertEquals(0, search("bicicleta").adapter!!.itemCount)
    }

    private fun pair(vararg devices: Pair<String, String>): List<BluetoothDevice> {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // Each device gets the given address and name; the second is named by its own address, so
        // its row text and its address are the same.
        val paired = devices.map { (name, address) -> ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) } }
        // The adapter must be enabled and the devices bonded before a screen lists them.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(paired.toSet())
        return paired
    }

    @Test
    fun productLabelPrintingGoesAsFarAsItsHiddenSettings() {
        // Both permissions are granted before the screen starts, so scanBt goes straight to the
        // device dialog.
        grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        pair("Impresora" to "00:11:22:33:44:55", "00:AA:BB:CC:DD:EE" to "00:AA:BB:CC:DD:EE")
        val product = start(ProductosActivity::class.java)
        product.scanBt(product.window.decorView)
        idle()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.bt_lst)
        // Two devices are paired, and the dialog list is expected to hold three rows.
        assertEquals(3, list.adapter.count)
        // the hidden map keys make each row show, and hand on, the device's address
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        assertEquals("00:AA:BB:CC:DD:EE", product.findViewById<TextView>(R.id.device_name2).text.toString())
        // the device with that name is found, and the connection stops at the hidden service UUID; it is tried off
        // the main thread, which reports back
        product.printetiqueta(product.window.decorView)
        assertNull(toast())
        idleUntil { toast()?.endsWith(" Printer Not Connected") == true }
        // the picture is not sent without a connection
        product.printImage(product.window.decorView)
        idleUntil { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun bluetoothPermissionsAreAskedTogether() {
        // Nothing is granted, so scanBt must request both permissions in one call, in this order.
        pair("Impresora" to "00:11:22:33:44:55")
        val product = start(ProductosActivity::class.java)
        product.scanBt(product.window.decorView)
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
            shadowOf(product).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun productPrintingWithoutPairedDevices() {
        grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // The bonded set is empty, so a toast is shown instead of the device list.
        pair()
        val product = start(ProductosActivity::class.java)
        product.scanBt(product.window.decorView)
        idle()
        assertEquals("No Devices found", toast())
    }

    /** PrinterActivity with the paired printer chosen and [number] typed. */
    private fun printer(number: String): PrinterActivity {
        grant(Manifest.permission.BLUETOOTH_CONNECT)
        // The company must be stored before the screen starts, because PrinterActivity reads it
        // only in onCreate.
        registered()
        pair("Impresora" to "00:11:22:33:44:55")
        val screen = start(PrinterActivity::class.java)
        screen.findViewById<Button>(R.id.btnImpresora).performClick()
        idle()
        val names = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Picking row 0 stores Impresora as the printer name, which every later print looks up.
        names.performItemClick(names.adapter.getView(0, null, names), 0, 0)
        assertEquals("Impresora", screen.findViewById<Button>(R.id.btnImpresora).text.toString())
        screen.findViewById<EditText>(R.id.etNumero).setText(number)
        return screen
    }

    private fun printed(): String {
        val device = app.getSystemService(BluetoothManager::class.java).adapter.bondedDevices.single()
        // The UUID passed does not matter: the shadow hands back the socket it keeps, which holds
        // every byte written since it was made.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        val bytes = String(ByteArray(sink.available()).also { sink.read(it) })
        // a phone gives a new socket for each connection; Robolectric keeps one, closed after a print
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        return bytes
    }

    @Test
    fun workOrderAndBudgetArePrinted() {
        val screen = printer("501")
        val shown = screen.findViewById<TextView>(R.id.tvImpresion)
        screen.findViewById<Button>(R.id.btnOrdenTrabajo).performClick()
        idleUntil { shown.text.isNotEmpty() }
        assertTrue(shown.text.contains("cliente: Juan Perez\n"))
        // The expected bytes are ESC a 0 (0x1B, then 0x61 as a, then 0x00), the shown text, then
        // the line feed.
        assertEquals("\u001Ba\u0000" + shown.text + "\n", printed())

        // Cleared so that the wait below sees the budget's answer and not the work order's.
        shown.text = ""
        screen.findViewById<Button>(R.id.btnPresupuesto).performClick()
        idleUntil { shown.text.isNotEmpty() }
        assertTrue(shown.text.contains("descripcion: Aceite 4T\n"))
        assertTrue(shown.text.contains("descripcion: Filtro de aceite\n"))
        // The last field's own newline plus the printer's line feed give the two newlines at the
        // end.
        assertTrue(printed().endsWith("precio: 12000.00\n\n"))
    }

    @Test
    fun unknownNumberAndServerDownPrintNothing() {
        val screen = printer("999")
        screen.findViewById<Button>(R.id.btnOrdenTrabajo).performClick()
        val shown = screen.findViewById<TextView>(R.id.tvImpresion)
        // Set after the click but before any idling, so the answer's listener has not run yet. The
        // wait then sees the listener clear the view, since 999 brings no rows.
        shown.text = "-"
        idleUntil { shown.text.isEmpty() }
        // With no rows, imprimir is never called, so nothing was written.
        assertEquals("", printed())

        CompanyServer.stop()
        screen.findViewById<Button>(R.id.btnPresupuesto).performClick()
        idleUntil { toast() == "ERROR EN LA CONEXION" }
    }

    @Test
    fun printerCommandsAndPictureBytes() {
        val commands = PrinterCommands()
        assertArrayEquals(byteArrayOf(0x1B, 0x61, 0), commands.ESC_ALIGN_LEFT)
        assertArrayEquals(byteArrayOf(0x1B, 0x61, 1), commands.ESC_ALIGN_CENTER)
        assertArrayEquals(byteArrayOf(0x1B, 0x61, 2), commands.ESC_ALIGN_RIGHT)
        assertArrayEquals(byteArrayOf(0x0A), commands.FEED_LINE)

        val picture = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.WHITE)
        // Row 0: black pixels 0 to 2 give bits 0x80, 0x40 and 0x20, so 0xE0, and the row's second
        // byte is 0.
        for (x in 0..2) picture.setPixel(x, 0, Color.BLACK)
        // Row 1: the transparent pixel 4 stays blank, and dark pixel 9 falls in byte 1 at bit 1,
        // giving 0x40. The header carries a width of 2 bytes and a height of 2.
        picture.setPixel(9, 1, Color.DKGRAY)
        picture.setPixel(4, 1, Color.TRANSPARENT)
        assertArrayEquals(
            byteArrayOf(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0xE0.toByte(), 0, 0, 0x40),
            Utils().decodeBitmap(picture))
    }
}
