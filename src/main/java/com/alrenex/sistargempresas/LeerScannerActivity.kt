/*
 * Runs one inventory-counting screen: a label arrives as text in an input field, usually from a
 * scanner that ends with Enter, is checked against rules for the chosen inventory and is posted to
 * a server as an addition or a removal. onCreate reads the session values from shared preferences
 * and the intent extras, wires the views and, once location permission is granted, asks for the
 * current position and requests the inventory's rules and totals. That response fills
 * vQueContenga, vPermitirSolo, the length bounds and restar, which the button listener reads on
 * every scan. Each server reply updates the counters and is spoken aloud through TextToSpeech.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.mlkit.vision.barcode.BarcodeScanner
import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own TextToSpeech init listener, so onInit runs once the engine created in onCreate
 * is ready.
 */
class LeerScannerActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var cameraExecutor: ExecutorService

    private lateinit var previewView: PreviewView
    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var resultTextView: TextView
    private lateinit var sonidoScanner: MediaPlayer
    private lateinit var tituloTextView: TextView
    private lateinit var tituloDni: TextView
    private lateinit var bottonProcesar: Button
    private lateinit var names: String
    private val locationService = LocationService() // Instancia del servicio
    /**
     * Coordinates stored as text; they stay "0" until a location fix arrives, and also when the
     * fix is null or fails.
     */
    private var vlatitud: String = "0"
    private var vlongitud: String = "0"
    private lateinit var etContador: EditText
    private lateinit var etCantidadregistros: EditText
    private lateinit var etCantidadDni: EditText
    private lateinit var vLectura: EditText
    /**
     * Set from the "UrlQrcode" extra in onCreate.
     */
    private var inUrlQrcode: String = "0"
    /**
     * Number of labels counted in this session, derived as the server's DNI total minus restar.
     */
    private var nContador = 0
    private var tts: TextToSpeech? = null
    /**
     * Lazy, so the Volley queue is built on the first add; onDestroy checks isInitialized so it
     * never builds one just to stop it.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }

    private var vUrl = ""
    /**
     * Only "+" or "-" survive onCreate; getParams maps them to ALTA and BAJA.
     */
    internal var idModo = "+"
    private lateinit var vtitinventario: String
    /**
     * First taken from the part of the title extra before the hyphen, then replaced by the "id"
     * field of the inventory data response.
     */
    internal lateinit var idInventario: String

    var vEtiqueta: String = ""
    var vEmpresa: String = ""
    var vDato: String = ""
    var vDni: String = ""
    var vCel: String = ""
    var vNombre: String = ""
    var vEmail: String = ""
    var vTarjeta: String = ""
    var vSucursal: String = ""
    var vZona: String = ""
    var vQueContenga: String = ""
    var vActivo: String = "N"
    /**
     * Kept as server text and parsed at scan time with toIntOrNull, so a non-numeric value counts
     * as 0.
     */
    var vLargoEtiDesde: String = "0"
    var vLargoEtiHasta: String = "0"
    /**
     * Whitelist of characters a label may contain, compared ignoring case; empty means no
     * restriction.
     */
    var vPermitirSolo: String = ""


    var vQrcode: String = "0"
    var imei: String = ""
    var vId: String = "0"
    var jlv: String = ""
    var jlvbase64: String = ""
    var desarrollador: String = "Carlos Gómez"
    var vUrlProductos: String = ""
    var vComprobante: String = ""
    var isScannerPaused = false
    /**
     * Baseline DNI total subtracted from the server's count to get the session counter.
     */
    var restar = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_leer_scanner)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        sonidoScanner = MediaPlayer.create(this, R.raw.scanner)
        tts = TextToSpeech(this, this)

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val cancellationTokenSource = CancellationTokenSource()


        // Because each value passes through a string template with a "" default, a missing key
        // becomes an empty string.
        val sp: SharedPreferences = getSharedPreferences("ALRENEX_EMPRESAS", MODE_PRIVATE)
        desarrollador = "${sp.getString("desarrollador", "")}"
        vDni = "${sp.getString("PremierDNI", "")}" // Obtengo su DNI logueado
        vCel = "${sp.getString("PremierCel", "")}" // Obtengo su Celular
        vTarjeta = "${sp.getString("PremierTarjeta", "")}" // Obtengo su Nro. de Tarjeta
        vEmail = "${sp.getString("PremierEmail", "")}"
        imei = "${sp.getString("PremierImei", "")}" // Obtengo el IMEI de su teléfono
        vNombre = "${sp.getString("PremierNombre", "")}"
        vEmpresa = "${sp.getString("PremierEmpresa", "")}"
        vId = "${sp.getString("PremierId", "")}"
        jlv = "${sp.getString("PremierJlvbase64", "")}"
        vUrlProductos = "${sp.getString("UrlProductos", "")}"


        // A missing extra turns into the text "null" through the template rather than a Kotlin
        // null.
        names = "${intent.getStringExtra("names")}"
        inUrlQrcode = "${intent.getStringExtra("UrlQrcode")}"
        vtitinventario = "${intent.getStringExtra("idinventario")}"
        idModo = "${intent.getStringExtra("idModo")}"
        // Any other value, including "null" from a missing extra, falls back to adding.
        if (idModo != "+" && idModo != "-") {
            idModo = "+"
        }
        // The title extra must contain a hyphen; for "12-Depósito" n is 2 and idInventario becomes
        // "12".
        var n = vtitinventario.indexOf("-")
        idInventario = vtitinventario.substring(0, n)


        resultTextView = findViewById(R.id.resultTextView)
        tituloTextView = findViewById(R.id.titinventario)
        tituloDni = findViewById(R.id.titdni)
        etContador = findViewById(R.id.contadorinventario)
        etCantidadregistros = findViewById(R.id.cantinventariada)
        etCantidadDni = findViewById(R.id.contadordni)
        bottonProcesar = findViewById(R.id.buttonprocesar)
        // Takes the typed label, clears the field for the next scan and posts the label only if it
        // passes the content, character and length checks.
        bottonProcesar.setOnClickListener {
            vQrcode = vLectura.text.toString()
            vEtiqueta = vQrcode
            vLectura.setText("")
            vLectura.requestFocus()
            var i = 0
            var vpos = 1
            // Labels of five characters or fewer are dropped without sound or message; the field
            // has already been cleared.
            if (vEtiqueta.length > 5) {
                resultTextView.setText(vQrcode)
                val largodesde: Int = vLargoEtiDesde.toIntOrNull() ?: 0
                val largohasta: Int = vLargoEtiHasta.toIntOrNull() ?: 0
                var quecontenga: String = vQueContenga.trim()
                // When a required substring is set, its index becomes the flag, so a label without
                // it gets -1 and is rejected; with none set both flags are forced to 1.
                if (quecontenga.length > 0) {
                    vpos = vQrcode.indexOf(quecontenga)
                    i = vQrcode.indexOf(quecontenga)
                }
                else {
                    i = 1
                    vpos = 1
                }

                // Cada caracter de la etiqueta debe estar entre los permitidos
                if (vPermitirSolo.length > 0 && vpos >= 0 && i >= 0) {
                    // Any character outside the whitelist marks the label as rejected; with
                    // whitelist "0123456789ABC" the label "12ab34" passes because the match
                    // ignores case.
                    for (n in 0..vQrcode.length - 1) {
                        val cara = vQrcode.substring(n, (n + 1))
                        if (!(vPermitirSolo.contains(cara, true))) {
                            vpos = -1
                            i = -1
                        }
                    }
                }

                // The bounds are inclusive; while they are still 0 (no inventory data yet) every
                // label fails here, since it must also be longer than five characters.
                if ( vQrcode.length >= largodesde && vQrcode.length <= largohasta) {
                    if (vpos >= 0 && i >= 0) {
                        vEtiqueta = vQrcode
                        sonidoScanner.start()
                        val etiqueta = vEtiqueta
                        var vUrl = "https://inventario.example/login/insertinventario.php"
                        // Posts one label; the reply is a JSON array whose first element holds
                        // respuesta, mensaje and the two totals.
                        val stringRequestve = object : StringRequest(Method.POST, vUrl, Response.Listener<String> { response ->
                            try {
                                val jsonArray = JSONArray(response)
                                // The first array element is read as a string and parsed again
                                // into an object; a missing key throws JSONException and ends in
                                // the connection-error toast.
                                val jsonObject = JSONObject(jsonArray.getString(0))
                                var respuesta = jsonObject.get("respuesta").toString()
                                var mensaje = jsonObject.get("mensaje").toString()
                                var cantidadderegistro = jsonObject.get("cantidadderegistro").toString()
                                var cantidaddni = jsonObject.get("cantidaddni").toString()
                                if (respuesta == "OK") {
                                    resultTextView.setText(mensaje)
                                    // With restar 40 and a reply total of 41 the counter shows 1;
                                    // a reply of 38 gives -2, so restar is reset to 38 and the
                                    // counter shows 0.
                                    nContador = (cantidaddni.toInt()) - restar
                                    if (nContador < 0) {
                                        restar = cantidaddni.toInt()
                                        nContador = 0
                                    }
                                    etContador.setText(nContador.toString())
                                    etCantidadregistros.setText(cantidadderegistro)
                                    etCantidadDni.setText(cantidaddni)
                                    pronunciarNumero(nContador.toString())
                                } else {
                                    // A non-OK reply is not shown, only spoken.
                                    pronunciarNumero(mensaje)
                                }
                            } catch (e: JSONException) {
                                Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                            }
                            isScannerPaused = false
                        }, Response.ErrorListener { error1 ->
                            Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                            isScannerPaused = false
                        }) {

                            // Volley calls this when it builds the body, so the fields are read at
                            // send time; the label is the one taken for this request.
                            override fun getParams(): Map<String, String> {
                                var parametros = Hashtable<String, String>()
                                parametros.put("dni", vDni)
                                parametros.put("empresa", vEmpresa)
                                parametros.put("idInventario", idInventario)
                                parametros.put("etiqueta", etiqueta)
                                // Stays empty only if idModo were neither sign, which onCreate
                                // rules out.
                                var vAccion = ""
                                if (idModo == "+") {
                                    vAccion = "ALTA"
                                }
                                if (idModo == "-") {
                                    vAccion = "BAJA"
                                }
                                parametros.put("accion", vAccion)
                                // A fresh random integer from 1 to 10000000 is sent with every
                                // request.
                                parametros.put("tmpvaljlv", (1..10000000).random().toString())
                                return parametros
                            }
                        }
                        // Requests are queued asynchronously, so several scans can be in flight
                        // and replies may update the counters in any order.
                        requestQueue.value.add(stringRequestve)
                    }
                    else {
                        pronunciarNumero("Formato etiqueta incorrecto")
                    }
                }
                else {
                    pronunciarNumero("Formato etiqueta incorrecto")
                }
            }
        }
        vLectura = findViewById<EditText>(R.id.lecturascanner)
        // Enter from the scanner or keyboard triggers the same path as tapping the button; only
        // ACTION_DOWN counts, so one keypress posts once.
        vLectura.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                bottonProcesar.performClick()
                true // Evento consumido
            } else {
                false
            }
        }
        vLectura.requestFocus()

        resultTextView.setText("")
        tituloTextView.setText(vtitinventario + " (" + idInventario + ")")
        tituloDni.setText("Tot.DNI " + vDni)

        // Check location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            return
        }

        // One-shot high-accuracy fix; the token source is never cancelled here, so the request
        // runs to completion.
        val locationResult = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token
        )
        locationResult
            .addOnSuccessListener { location ->
                if (location != null) {
                    vlatitud = "${location.latitude}"
                    vlongitud = "${location.longitude}"
                }
            }
            .addOnFailureListener { failure -> }

        // Loads the inventory's validation rules and current totals, which the scan listener
        // depends on.
        val stringRequest = object : StringRequest(Method.POST, "https://inventario.example/login/datosinventario.php", Response.Listener<String> { response ->
            try {
                val jsonArray = JSONArray(response)
                // Every element overwrites the same fields, so with several elements the last one
                // wins.
                for (i in 0..jsonArray.length() - 1) {
                    var jsonObject = JSONObject(jsonArray.getString(i))
                    idInventario = jsonObject.get("id").toString()
                    vSucursal = jsonObject.get("sucursal").toString()
                    vZona = jsonObject.get("zona").toString()
                    vQueContenga = jsonObject.get("quecontenga").toString()
                    vActivo = jsonObject.get("Activo").toString()
                    vLargoEtiDesde = jsonObject.get("largoetidesde").toString()
                    vLargoEtiHasta = jsonObject.get("largoetihasta").toString()
                    vPermitirSolo = jsonObject.get("permitirsolo").toString()
                    var cantidaddni = jsonObject.get("cantidaddni").toString()
                    var cantidadderegistro = jsonObject.get("cantidadderegistro").toString()
                    etCantidadregistros.setText(cantidadderegistro)
                    etCantidadDni.setText(cantidaddni)
                    // The DNI total at load time becomes the baseline, so the session counter
                    // starts from 0.
                    restar = cantidaddni.toInt()
                }
            } catch (e: JSONException) {
                Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { error1 ->
            Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
        }) {

            override fun getParams(): Map<String, String> {
                val parametros = Hashtable<String, String>()
                parametros.put("tabla", "empresas_invecabe")
                parametros.put("dni", vDni)
                parametros.put("empresa", vEmpresa)
                parametros.put("idInventario", idInventario)
                return parametros
            }

        }
        requestQueue.value.add(stringRequest)

    }



    /**
     * Sets Spanish (Spain) as the voice; on failure only a toast is shown, and speak calls may
     * then produce no sound.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts?.setLanguage(Locale("es", "ES"))
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "El idioma no está soportado", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Error al inicializar TextToSpeech", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pronunciarNumero(numero: String) {
        // QUEUE_FLUSH drops any speech still pending, so the newest result interrupts the previous
        // one.
        tts?.speak(numero, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recreating reruns onCreate with the permission now granted, which sends the location and
        // inventory requests.
        if (requestCode == 101 && grantResults.firstOrNull() == android.content.pm.PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onDestroy() {
        tts?.shutdown()
        sonidoScanner.release()
        // Stopping the queue halts its dispatch threads.
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Opens MainActivity as a new activity and finishes this one rather than returning through
        // the back stack.
        val intentPrincipal = Intent(this, MainActivity::class.java)
        startActivity(intentPrincipal)
        finish()
        return true
    }

    }
