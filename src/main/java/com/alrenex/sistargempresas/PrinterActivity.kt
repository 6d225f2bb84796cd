/*
 * Fetches a work order or a budget from the company server by the typed number, shows its rows as
 * text and sends that text to a paired Bluetooth printer. The printer is picked first, through the
 * Bluetooth permission request and a dialog of bonded devices. Only the printer's name is kept,
 * and each print looks the device up again by that name. The company sent with each request is
 * read from the shared preferences once in onCreate, so it must be stored before the screen
 * starts.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Prints a work order or a budget: its number is asked from the server and the rows of the answer
 * are shown and written to the paired Bluetooth printer chosen on this screen.
 */
class PrinterActivity : AppCompatActivity() {

    /**
     * Its printer_name is written by the device dialog and read by imprimir to find the device.
     */
    private val connectionClass = ConnectionClass()
    private val printerCommands = PrinterCommands()
    private lateinit var etNumero: EditText
    private lateinit var tvImpresion: TextView
    /**
     * The company key sent with both requests, taken from PremierEmpresa in onCreate and empty
     * when nothing is stored.
     */
    var empresa = ""

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires; a refusal does nothing, so the dialog just does not open.
     */
    private val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) elegirImpresora()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_printer)
        // Edge-to-edge drawing puts content under the system bars, and padding the root by their
        // insets keeps the buttons clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        empresa = getSharedPreferences("ALRENEX_EMPRESAS", MODE_PRIVATE).getString("PremierEmpresa", "").toString()

        etNumero = findViewById(R.id.etNumero)
        tvImpresion = findViewById(R.id.tvImpresion)
        findViewById<Button>(R.id.btnImpresora).setOnClickListener {
            // From Android 12 the connect permission is what bonded devices and sockets need;
            // older versions ask for BLUETOOTH_ADMIN.
            bluetoothPermissionLauncher.launch(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH_ADMIN
            )
        }
        findViewById<Button>(R.id.btnOrdenTrabajo).setOnClickListener { consultar(true) }
        findViewById<Button>(R.id.btnPresupuesto).setOnClickListener { consultar(false) }
    }

    /** Asks the server for the work order (ordenTrabajo) or the budget with the typed number. */
    private fun consultar(ordenTrabajo: Boolean) {
        val pid = etNumero.text.toString()
        // Each element is read with getString and parsed again, and every field becomes one "key:
        // value" line: [{"descripcion":"Aceite 4T"}] gives "descripcion: Aceite 4T\n". An empty
        // array clears the view and prints nothing.
        val listener = Response.Listener<String?> { response ->
            val filas = JSONArray(response)
            val texto = StringBuilder()
            for (i in 0 until filas.length()) {
                val fila = JSONObject(filas.getString(i))
                for (campo in fila.keys()) texto.append(campo).append(": ").append(fila.get(campo)).append("\n")
            }
            tvImpresion.text = texto
            if (texto.isNotEmpty()) imprimir(texto.toString())
        }
        val errorListener = Response.ErrorListener {
            Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
        }
        val request = if (ordenTrabajo) PrinterOrdenTrabajoStringRequest(pid, empresa, listener, errorListener)
        else PrinterPresupuestoStringRequest(pid, empresa, listener, errorListener)
        Volley.newRequestQueue(this).add(request)
    }

    /** Lists the paired devices; the one picked becomes the printer. */
    @SuppressLint("MissingPermission")
    private fun elegirImpresora() {
        // The name picked is what imprimir later matches, so if two bonded devices share a name,
        // the first one found is used.
        val nombres = emparejados().map { it.name }.toTypedArray()
        if (nombres.isEmpty()) {
            Toast.makeText(this, "No Devices found", Toast.LENGTH_LONG).show()
            return
        }
        AlertDialog.Builder(this).setItems(nombres) { _, which ->
            connectionClass.printer_name = nombres[which]
            findViewById<Button>(R.id.btnImpresora).text = nombres[which]
        }.show()
    }

    @SuppressLint("MissingPermission")
    private fun emparejados() = getSystemService(BluetoothManager::class.java).adapter?.bondedDevices.orEmpty()

    /** Writes the text to the chosen printer over an RFCOMM socket of the serial port profile. */
    @SuppressLint("MissingPermission")
    private fun imprimir(texto: String) {
        // If no name was chosen, or the device is no longer bonded, the user is told to pick a
        // printer and nothing is sent.
        val impresora = emparejados().firstOrNull { it.name == connectionClass.printer_name }
        if (impresora == null) {
            Toast.makeText(this, "Elija la impresora", Toast.LENGTH_LONG).show()
            return
        }
        try {
            // use closes the socket after each print, so every print connects anew. The bytes go
            // as left alignment, the text, then a line feed, and flush sends them before the
            // close.
            impresora.createRfcommSocketToServiceRecord(SERIAL_PORT).use { socket ->
                socket.connect()
                socket.outputStream.apply {
                    write(printerCommands.ESC_ALIGN_LEFT)
                    write(texto.toByteArray())
                    write(printerCommands.FEED_LINE)
                    flush()
                }
            }
        } catch (e: IOException) {
            Toast.makeText(this, "Printer Not Connected", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Up opens a new MainActivity and closes this screen instead of going back through the back
     * stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        return true
    }

    companion object {
        private val SERIAL_PORT: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
