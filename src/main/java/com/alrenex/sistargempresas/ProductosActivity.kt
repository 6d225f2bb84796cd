/*
 * Shows one product whose fields arrive as Intent extras, and prints a label with those fields and
 * a QR code on a paired Bluetooth printer. Printing is allowed only after checkPermission's
 * request has been granted. That grant sets btPermission and opens btScan, where the user picks
 * the printer whose name goes into connectionClass.printer_name. A print tap then runs on a worker
 * thread: print_ticket calls EtiquetaPrint, which calls InitPrinter to open the socket and start
 * the beginListenForData reader. It then writes the label and closes the connection. The socket,
 * the streams and stopWorker are shared between that print thread and the listener thread.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alrenex.sistargempresas.databinding.ActivityProductosBinding

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.text.DecimalFormat

/**
 * Holds the product fields copied from the launching Intent, plus the Bluetooth connection state
 * that is reopened for every print and closed afterwards.
 */
class ProductosActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProductosBinding

    var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Becomes true only in the permission callback, once every requested permission is granted;
     * until then the print buttons only start a permission request.
     */
    private var btPermission = false

    /**
     * Volatile because it is set by the print thread on failure and by the listener on an
     * IOException, and read by the listener loop on another thread.
     */
    @Volatile
    var stopWorker = false
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    private var workerThread: Thread? = null
    /**
     * Allocated fresh by beginListenForData each time a connection is opened; readBufferPosition
     * is the count of bytes held since the last newline.
     */
    private lateinit var readBuffer: ByteArray
    private var readBufferPosition = 0
    private var socket: BluetoothSocket? = null

    private  var etComprobante: EditText? = null

    var cantItems = 0

    var ProductosCodigo: MutableList<String> = ArrayList()
    var ProductosDescri: MutableList<String> = ArrayList()
    var ProductosPrecio: MutableList<String> = ArrayList()
    var ProductosCant: MutableList<String> = ArrayList()
    var ProductosReserva: MutableList<String> = ArrayList()
    var ProductosTarjCabe: MutableList<String> = ArrayList()
    var ProductosTarjDeta: MutableList<String> = ArrayList()

    /**
     * Collects exception text in print_ticket, so repeated failures show every earlier message
     * again in the toast; InitPrinter overwrites it when no device is paired.
     */
    private var value: String? = ""
    private val connectionClass = ConnectionClass()
    private val printerCommands = PrinterCommands()
    private val utils=Utils()

    private var names: String? = null
    private var qrcode: String? = null
    private var url: String? = null

    var vEmpresa = ""
    var vDato = ""
    var vUrl = ""
    var vDni = ""
    var vCel = ""
    var vNombre = ""
    var vEmail = ""
    var vTarjeta = ""
    var imei = ""
    var vId = "0"
    var jlv = ""
    var jlvbase64 = ""
    var desarrollador = "Juan Pérez"
    var vUrlProductos = ""
    var vComprobante = ""
    var vCual = ""
    var innomsolicita = ""
    var innomoperador = ""
    var innomaprobado = ""
    var indetalle = ""
    var indni = ""
    var inEmpresa = ""
    var inEstado = ""
    var inFechaCreado = ""

    var order_id = ""
    var empresa = ""
    var sucursal = ""
    var dnivendedor = ""
    var nombrevendedor = ""
    var dnicomprador = ""
    var nombrecomprador = ""
    var celularcomprador = ""
    var emailcomprador = ""
    var detallepedido = ""
    var anticipo = ""
    var creado = ""
    var totalPresupuesto = ""
    var anchoCarro = 40
    var formaPago = ""
    var idMd5 = ""
    var idVendedor = ""
    var selimpresion = ""
    /**
     * These copies are filled in onCreate from the shown views and later read by EtiquetaPrint on
     * a background thread, which must not touch the views.
     */
    var vnombre_producto = ""
    var vprecio = ""
    var vimagen = ""
    var vcodigounico = ""
    var vcodigoproducto = ""
    var vcolorproducto = ""
    var vmotor = ""
    var vchasis = ""
    var vlatitud = "0"
    var vlongitud = "0"

    /**
     * Reads the stored profile settings, shows the product extras and loads the product image;
     * nothing here touches Bluetooth.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductosBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Al principio del onCreate, activa el botón
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // leer las configuraciones
        val prefs = getSharedPreferences("ALRENEX_EMPRESAS", MODE_PRIVATE)

        // Missing keys fall back to the "" default, so these fields start out as empty strings
        // rather than null.
        empresa = prefs.getString("PremierEmpresa", "").toString()
        desarrollador = prefs.getString("desarrollador", "").toString()
        vDni = prefs.getString("PremierDNI", "").toString()
        vCel = prefs.getString("PremierCel", "").toString()
        vTarjeta = prefs.getString("PremierTarjeta", "").toString()
        vEmail = prefs.getString("PremierEmail", "").toString()
        imei = prefs.getString("PremierImei", "").toString()
        vNombre = prefs.getString("PremierNombre", "").toString()
        // vId starts as "0", but it is replaced here, with "" when the key is absent.
        vId = prefs.getString("PremierId", "").toString()
        jlv = prefs.getString("PremierJlv", "").toString()

        val nombre_producto = findViewById<TextView>(R.id.nombre_producto)
        val precio = findViewById<TextView>(R.id.precio_producto)
        val imagen = findViewById<ImageView>(R.id.imagen_producto)
        val codigo_unico = findViewById<TextView>(R.id.codigounico_producto)
        val codigo_producto = findViewById<TextView>(R.id.codigo_producto)
        val color_producto = findViewById<TextView>(R.id.color_producto)
        val motor = findViewById<TextView>(R.id.motor)
        val chasis = findViewById<TextView>(R.id.chasis)
        // Obtenemos los datos del producto
        nombre_producto.text = intent.getStringExtra("nombre_producto")
        vnombre_producto = nombre_producto.text.toString()
        precio.text = intent.getStringExtra("precio")
        vprecio = precio.text.toString()
        codigo_unico.text = intent.getStringExtra("codigo_unico")
        vcodigounico = codigo_unico.text.toString()
        codigo_producto.text = intent.getStringExtra("codigo_producto")
        vcodigoproducto = codigo_producto.text.toString()
        color_producto.text = intent.getStringExtra("color_producto")
        vcolorproducto = color_producto.text.toString()
        motor.text = intent.getStringExtra("motor")
        vmotor = motor.text.toString()
        chasis.text = intent.getStringExtra("chasis")
        vchasis = chasis.text.toString()

        val urlimagen= intent.getStringExtra("imagen")

        // The placeholder and the error image are the same drawable, so a null or unreachable URL
        // still shows the default product picture.
        val options =
            RequestOptions().placeholder(R.drawable.producto_0).error(R.drawable.producto_0)
        Glide.with(this).load(urlimagen).apply(options).into(imagen)


    }

    // ========== IMPRESION DE ETIQUETAS ===============}

    fun printetiqueta(view: View) {
        // Routes print_ticket to EtiquetaPrint; any other vCual value would build the text and
        // print nothing.
        vCual = "ETIQUETA"

        // On the first tap this only requests permissions, and a second tap is needed once
        // btPermission is set.
        if (!btPermission) {
            checkPermission()
        } else {
            // Connecting and writing to the printer block, so they run off the main thread.
            Thread { print_ticket() }.start()
        }
    }

    /**
     * Builds five StringBuilder sections and, when vCual is "ETIQUETA", hands them to
     * EtiquetaPrint; the label itself is drawn from the product fields held in the v-prefixed
     * properties.
     */
    fun print_ticket() {
        try {
            val builder = StringBuilder()
            val builderdetail = StringBuilder()
            val builder2 = StringBuilder()
            val builder3 = StringBuilder()
            val builder4 = StringBuilder()
            if ("Comprobante Operacion\n".length > 0) {
                builder.append(" Comprobante Operacion\n".trimIndent())
            }

            builder.append("TARJETA PREMIER\n".trimIndent())
// espacio en blanco
            if ("".length > 0) {
                builder.append("".trimIndent())
            }
// espacio en blanco
            if ("".length > 0) {
                builder.append("".trimIndent())
            }
// Head
            var s = String.format("", "", "Table#:5")
            builder.append(s.trimIndent())
            builder.append("Fecha y hora: 18-10-2025" + "\n")
            builder.append("" + "\n")

// Add heading
            builderdetail.append("")
            builderdetail.append("Item Description" + "\n")
            val hdr = String.format("", "Qty", "Rate", "Amount")
            builderdetail.append(("" + hdr + "").trimIndent())
            builderdetail.append("")

// reciept body
            val dec: DecimalFormat = DecimalFormat("0.00")
            // Each of the 10 rows computes amt as 100 * 10 / 10 = 100, so the amount shown is 100
            // / 10.0 = 10.0 for every row.
            for (k in 0 until 10) {
                var amt = 100
                amt *= 10
                amt /= 10
                val v = "Item $k"
                val u: String = dec.format(10)
                builderdetail.append(v + "\n")
                s = String.format("", "", u, (amt / 10.0).toString())
                builderdetail.append(s + "\n")
            }
            builderdetail.append("")

// footer
            s = String.format("", "Self", "Total:", 100.0)
            builderdetail.append(s + "\n")
            s = String.format("", "Admin", "", 5.0)
            builderdetail.append(s + "\n")

// Add Details
            s = String.format("", "Total:", 105.0)
            builder2.append(s + "\n")
            builder3.append("One Hundred five Only" + "\n")

            if ("Gracias".length > 0) {
                builder4.append("Gracias" + "\n")
            }
            builder4.append("Android App\n\n\n\n")
            // This is the only print path; after it returns, the method has nothing else to do.
            if (vCual == "ETIQUETA") {
                EtiquetaPrint(
                    builder.toString(),
                    builderdetail.toString(),
                    builder2.toString(),
                    builder3.toString(),
                    builder4.toString()
                )
                return
            }
        } catch (ex: Exception) {
            // Runs on the worker thread, so the toast is posted to the UI thread.
            value = value + ex + "\nExcep IntentPrint \n"
            runOnUiThread {
                Toast.makeText(
                    this,
                    value,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Connects, then writes the company header, labelled product fields and a QR code carrying the
     * product identifiers, and finally closes the stream and socket.
     */
    fun EtiquetaPrint(
        txtvalue: String, txtvalue1: String,
        txtvalue2: String, txtvalue3: String, txtvalue4: String
    ) {
        // A blank printer name, meaning nothing was picked in btScan, makes the whole call do
        // nothing.
        if ((connectionClass.printer_name.trim()).length > 0) {
            val SIZE_BIG2 = byteArrayOf()

            val bitsToSend = txtvalue1.toByteArray().size
            // InitPrinter leaves socket null on any failure, which skips the block below, so
            // nothing is written.
            InitPrinter()
            try {
                if (socket != null) {
                    try {
                        outputStream!!.write(byteArrayOf())
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    val CT = byteArrayOf()
                    val RG = byteArrayOf()
                    // The company name header is printed unless empresa equals the one special
                    // value compared here.
                    if (empresa != "TARJETAPREMIER") {
                        outputStream!!.write(RG)
                        outputStream!!.write(CT)
                        outputStream!!.write(empresa.plus("\n\n").toByteArray())
                    }

                    outputStream!!.write(SIZE_BIG2)
                    outputStream!!.write(CT)
                    outputStream!!.write("Codigo\n".toByteArray())
                    outputStream!!.write(RG)
                    outputStream!!.write(CT)
                    outputStream!!.write(vcodigoproducto.plus("\n").toByteArray())
                    outputStream!!.write(SIZE_BIG2)
                    outputStream!!.write(CT)
                    outputStream!!.write("Descripcion\n".toByteArray())
                    outputStream!!.write(SIZE_BIG2)
                    outputStream!!.write(CT)
                    outputStream!!.write(vnombre_producto.plus("\n\n").toByteArray())
                    outputStream!!.write("Codigo Unico\n".toByteArray())
                    outputStream!!.write(RG)
                    outputStream!!.write(CT)
                    outputStream!!.write(vcodigounico.plus("\n").toByteArray())
                    outputStream!!.write(SIZE_BIG2)
                    outputStream!!.write(CT)
                    outputStream!!.write("Color\n".toByteArray())
                    outputStream!!.write(RG)
                    outputStream!!.write(CT)
                    outputStream!!.write(vcolorproducto.plus("\n").toByteArray())
                    outputStream!!.write(SIZE_BIG2)
                    outputStream!!.write(CT)
                    outputStream!!.write("Motor\n".toByteArray())
                    outputStream!!.write(vmotor.plus("\n").toByteArray())
                    outputStream!!.write("Chasis\n".toByteArray())
                    outputStream!!.write(vchasis.plus("\n\n").toByteArray())


                    var codigoqr: String = ""

                    // The QR payload is semicolon-separated inside braces. For example, product
                    // code "A1", unique code "U9" and empresa "E1" give
                    // "{id=IDPRODUCTO;A1;U9;E1}"; for the special company the last field is "0".
                    if (empresa != "TARJETAPREMIER"){
                        codigoqr = "{id=IDPRODUCTO;" +
                                vcodigoproducto +";" +
                                vcodigounico + ";" +
                                empresa +
                                "}"
                    } else {
                        codigoqr = "{id=IDPRODUCTO;" +
                                vcodigoproducto +";" +
                                vcodigounico + ";" +
                                "0" +
                                "}"
                    }

                    val data = codigoqr
                    // The length sent ahead of the data is the payload length plus 3, split into a
                    // low byte then a high byte. The 24-character example gives 27, so left_size
                    // 27 and right_size 0; a 300-character payload gives 303, so 47 and 1.
                    val lenght = data.length + 3
                    val left_size = (lenght % 256).toByte()
                    val right_size = (lenght / 256).toByte()
                    val PrintQR =
                        byteArrayOf(0x1D, 0x28, 0x6B, left_size, right_size, 0x31, 0x50, 0x30)
                    outputStream!!.write(byteArrayOf(0x1B, 0x40))
                    outputStream!!.write(CT)
                    outputStream!!.write(byteArrayOf())
                    outputStream!!.write(byteArrayOf())
                    outputStream!!.write(byteArrayOf())
                    outputStream!!.write(PrintQR) // print qr code
                    outputStream!!.write(data.toByteArray()) // set qr code data
                    outputStream!!.write(byteArrayOf())
                    // Next Line
                    printNewLine()
                    printNewLine()
                    outputStream!!.write(byteArrayOf())
                    // The connection is closed after every label, so the next print goes through
                    // InitPrinter again.
                    outputStream!!.flush()
                    outputStream!!.close()
                    socket!!.close()
                }
            } catch (except: Exception) {
                // Stops the listener loop and closes the socket; the message is posted to the UI
                // thread because this runs on the print thread.
                stopWorker = true
                runCatching { socket?.close() }
                runOnUiThread { Toast.makeText(this, except.message.toString(), Toast.LENGTH_LONG).show() }
            }
        }
    }

    /**
     * Looks for a paired device whose name exactly equals connectionClass.printer_name and tries
     * to open a socket to it. estado collects numbered step markers that appear in the toast if an
     * exception is thrown, showing how far the attempt got.
     */
    fun InitPrinter() {
        val txt_printer: String = connectionClass.printer_name
        // pasos alcanzados, se muestran si falla la conexion
        var estado = txt_printer
        val bluetoothAdapter = getSystemService(BluetoothManager::class.java).adapter

        estado = estado + "  1"
        // Cleared first so that callers can treat a null socket as a failed connection.
        socket = null
        try {
            estado = estado + "  2"

            if (bluetoothAdapter != null) {
                estado = estado + "  3"

                // The enable request is posted to the UI thread and this method keeps going
                // without waiting for the user's answer.
                if (!bluetoothAdapter.isEnabled) {
                    estado = estado + "  4"
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    runOnUiThread { btActivityResultLauncher.launch(enableBtIntent) }
                }
            }
            // With no adapter this is null, so the block is skipped and socket stays null.
            val pairedDevices = bluetoothAdapter?.bondedDevices
            if (pairedDevices != null) {
                if (pairedDevices.size > 0) {
                    estado = estado + "  5"
                } else {
                    // With no paired devices the method returns with socket still null, so callers
                    // print nothing.
                    value = "No Devices found"
                    runOnUiThread { Toast.makeText(this, value, Toast.LENGTH_LONG).show() }
                    return
                }
                estado = estado + "  6"
                estado = estado + "  7"
                for (dvc in pairedDevices) {
                    // The name match must be exact, and the loop breaks on the first match, so
                    // only one device is used.
                    if (dvc.name == txt_printer) {
                        estado = estado + "  8"
                        bluetoothDevice = dvc
                        val blueuuids = bluetoothDevice!!.uuids
                        val temp: java.util.UUID = java.util.UUID.fromString("")
                        for (myUUIDS in blueuuids) {
                            val uuid = myUUIDS.uuid.toString()
                        }
                        // createRfcommSocket is reached through reflection and takes a channel
                        // number; 2 is passed below.
                        val m = bluetoothDevice!!.javaClass.getMethod(
                            "createRfcommSocket",
                            Int::class.javaPrimitiveType
                        )
                        estado = estado + "  9"
                        socket = m.invoke(bluetoothDevice, 2) as BluetoothSocket
                        // Discovery is cancelled before connecting because an ongoing scan slows
                        // the connection down.
                        bluetoothAdapter?.cancelDiscovery()
                        estado = estado + "  10"
                        // connect() blocks, which is why every print path calls this method off
                        // the main thread.
                        socket!!.connect()
                        estado = estado + "  11"
                        outputStream = socket!!.outputStream
                        inputStream = socket!!.getInputStream()
                        // The listener must start after inputStream is assigned, because its loop
                        // reads that field.
                        beginListenForData()
                        estado = estado + "  12"
                        break
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure in the steps above ends up here; the socket is closed and nulled so
            // callers see the connection as failed.
            runOnUiThread {
                Toast.makeText(this, estado + " Printer Not Connected", Toast.LENGTH_LONG)
                    .show()
            }
            runCatching { socket?.close() }
            socket = null
        }
    }

    /**
     * The printer-picking button: the permission callback opens btScan once everything is granted
     * and Bluetooth is on.
     */
    fun scanBt(view: View) {
        checkPermission()
    }

    /**
     * Shows a dialog that cannot be cancelled and lists the paired devices. Tapping a row copies
     * the name into deviceName2 and connectionClass.printer_name and closes the dialog, so the
     * dialog closes only through a selection. With no paired devices only a toast is shown.
     */
    @SuppressLint("MissingPermission")
    private fun btScan() {
        val bluetoothAdapter = getSystemService(BluetoothManager::class.java).adapter
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val viewDialog: View = inflater.inflate(R.layout.scan_bt, null)
        builder.setCancelable(false)
        builder.setView(viewDialog)
        val btLst = viewDialog.findViewById<ListView>(R.id.bt_lst)
        val dialog = builder.create()
        val pairedDevices = bluetoothAdapter?.bondedDevices as Set<BluetoothDevice>

        val deviceArrayList = ArrayList<HashMap<String, String?>>()
        if (pairedDevices.isNotEmpty()) {
            // One extra row is added ahead of the device rows.
            var datanum = HashMap<String, String?>()
            datanum[""] = ""
            datanum[""] = ""
            deviceArrayList.add(datanum)
            for (dvc in pairedDevices) {
                datanum = HashMap()
                datanum[""] = dvc.name
                datanum[""] = dvc.address
                deviceArrayList.add(datanum)
            }
            val from = arrayOf("")
            val to = intArrayOf(R.id.item_name)
            val adapterDevice = SimpleAdapter(
                this,
                deviceArrayList,
                R.layout.item_list,
                from, to
            )
            btLst.adapter = adapterDevice
            adapterDevice.notifyDataSetChanged()
            btLst.onItemClickListener =
                OnItemClickListener { parent, itemView, position, id ->
                    val obj = adapterDevice.getItem(position)
                    val devicename = (obj as HashMap<*, *>)[""] as String?
                    binding.deviceName2.setText(devicename)
                    // This stored name is what InitPrinter later compares against the paired
                    // device names.
                    connectionClass.printer_name = devicename.toString()
                    dialog.dismiss()
                }
            dialog.show()
        } else {
            Toast.makeText(this, "No Devices found", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Starts a thread that polls inputStream and splits the incoming bytes into lines at each
     * newline, then logs every line on the main thread.
     */
    fun beginListenForData() {
        try {
            val handler = Handler(Looper.getMainLooper())
            val delimiter: Byte = 10 //This is the ASCII code for a newline character
            // Reset on every connection, so a newly opened socket starts with an empty buffer and
            // a running loop.
            stopWorker = false
            readBufferPosition = 0
            readBuffer = ByteArray(1024)
            workerThread = Thread {
                while (!Thread.currentThread().isInterrupted && !stopWorker) {
                    try {
                        val bytesAvailable = inputStream!!.available()
                        if (bytesAvailable > 0) {
                            val packetBytes = ByteArray(bytesAvailable)
                            inputStream!!.read(packetBytes)
                            for (i in 0 until bytesAvailable) {
                                val b = packetBytes[i]
                                // For the incoming bytes 'O', 'K', 10, the two letters are
                                // buffered, and the newline decodes "OK" as US-ASCII, logs it and
                                // resets the position to 0.
                                if (b == delimiter) {
                                    val encodedBytes = ByteArray(readBufferPosition)
                                    System.arraycopy(
                                        readBuffer, 0, encodedBytes, 0,
                                        encodedBytes.size
                                    )
                                    val data = String(
                                        encodedBytes,
                                        Charset.forName("US-ASCII")
                                    )
                                    readBufferPosition = 0
                                    handler.post { Log.d("", data) }
                                } else {
                                    readBuffer[readBufferPosition++] = b
                                }
                            }
                        }
                    } catch (ex: IOException) {
                        // A read error ends the loop instead of repeating it.
                        stopWorker = true
                    }
                }
            }
            workerThread!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Uses the same permission gate as printetiqueta, then on a worker thread connects, prints the
     * bundled drawable followed by two line feeds, and closes the connection.
     */
    fun printImage(view: View) {
        if (!btPermission) {
            checkPermission()
        } else {
            // Connecting and writing to the printer block, so they run off the main thread.
            Thread {
                InitPrinter()
                // Stops if InitPrinter could not connect, since the writes below need an open
                // socket.
                if (socket == null) return@Thread
                try {
                    outputStream!!.write(byteArrayOf())
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                // Takes the stream from the socket again; it belongs to the same connection that
                // InitPrinter opened.
                outputStream = socket!!.getOutputStream()
                printPhoto(R.drawable.img)
                printNewLine()
                printNewLine()
                outputStream!!.write(byteArrayOf())
                outputStream!!.flush()
                outputStream!!.close()
                socket!!.close()
            }.start()
        }
    }

    //print photo
    private fun printPhoto(img: Int) {
        // Decodes the drawable resource, passes it to utils.decodeBitmap, sends center alignment
        // and writes the returned bytes; an undecodable resource is only logged.
        try {
            val bmp = BitmapFactory.decodeResource(
                resources, img
            )
            if (bmp != null) {
                val command = utils.decodeBitmap(bmp)
                outputStream?.write(printerCommands.ESC_ALIGN_CENTER)
                if (command != null) {
                    printText(command)
                }
            } else {
                Log.e("Print Image error", "the file isn't exists")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PrintTools", "the file isn't exists")
        }
    }

    //print text
    private fun printText(msg: String) {
        // Writes the string using the platform default charset; write errors are printed and
        // ignored.
        try {
            // Print normal text
            outputStream!!.write(msg.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    //print byte[]
    private fun printText(msg: ByteArray) {
        // Writes the raw bytes unchanged; an IOException is printed and ignored.
        try {
            // Print normal text
            outputStream!!.write(msg)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * size 0 to 3 chooses which prefix is written and align 0 to 2 chooses left, center or right;
     * any other value skips that setting. The text and one line feed are written after them.
     */
    private fun printCustom(msg: String, size: Int, align: Int) {
        //Print config "mode"
        val cc = byteArrayOf()
        val cc1 = byteArrayOf()
        val bb = byteArrayOf()
        val bb2 = byteArrayOf()
        try {
            when (size) {
                0 -> outputStream!!.write(cc)
                1 -> outputStream!!.write(cc1)
                2 -> outputStream!!.write(bb)
                3 -> outputStream!!.write(bb2)
            }
            when (align) {
                0 ->             //left align
                    outputStream?.write(printerCommands.ESC_ALIGN_LEFT)
                1 ->             //center align
                    outputStream?.write(printerCommands.ESC_ALIGN_CENTER)
                2 ->             //right align
                    outputStream?.write(printerCommands.ESC_ALIGN_RIGHT)
            }
            outputStream!!.write(msg.toByteArray())
            outputStream!!.write(printerCommands.FEED_LINE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes one FEED_LINE command; an IOException is printed and ignored.
     */
    private fun printNewLine() {
        try {
            outputStream!!.write(printerCommands.FEED_LINE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    //   BLUETOOTH PERMISION START HERE
    private val blueToothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.isNotEmpty() && results.values.all { it }) {
            // Registered as a property initializer, so it exists before the activity starts, as
            // the result API requires. Only a full grant sets btPermission. If Bluetooth is then
            // off, the user is asked to enable it and the list opens from that result; otherwise
            // btScan opens now.
            val manager = getSystemService(
                BluetoothManager::class.java
            )
            val bluetoothAdapter = manager.adapter
            btPermission = true
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled) {
                    val enableBtIntent =
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    btActivityResultLauncher.launch(enableBtIntent)
                    return@registerForActivityResult
                }
            }
            btScan()
        }
    }


    /**
     * Shared by the permission callback and InitPrinter. Any RESULT_OK opens the device list,
     * including when the request came from a print attempt.
     */
    private val btActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode = result.resultCode
            if (resultCode == RESULT_OK) {
                btScan()
            }
        }

    //   BLUETOOTH PERMISION END HERE
    //Check bluetooth permissions
    fun checkPermission() {
        // Does nothing on devices without a Bluetooth adapter. API 31 and later ask for CONNECT
        // and SCAN, while older versions ask for ADMIN.
        val manager = getSystemService(
            BluetoothManager::class.java
        )
        val bTAdapter = manager.adapter
        if (bTAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                blueToothPermissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))
            } else {
                blueToothPermissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_ADMIN))
            }
        }
    }
}
