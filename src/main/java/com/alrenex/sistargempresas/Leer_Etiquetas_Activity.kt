/*
 * Runs a scanning screen for an inventory count. The back camera feeds frames to an ML Kit barcode
 * scanner. A code that passes the inventory's length and allowed-character rules becomes the
 * pending tag, and the process button posts that tag to the server as an addition or a removal. At
 * start the screen loads the user's stored identity from shared preferences, the inventory and
 * mode from the launching intent, and the inventory's tag rules and totals from the server. The
 * shared flag isScannerPaused blocks new reads while a post is pending, and each reply updates the
 * on-screen totals and is spoken aloud.
 */
package com.alrenex.sistargempresas

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Size
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own TextToSpeech init listener, so onInit reports when the speech engine created in
 * onCreate is ready.
 */
class Leer_Etiquetas_Activity : AppCompatActivity(), TextToSpeech.OnInitListener {
    private lateinit var previewView: PreviewView
    private lateinit var resultTextView: TextView
    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var tituloTextView: TextView
    private lateinit var tituloDni: TextView
    private lateinit var etCantidadregistros: EditText
    private lateinit var etCantidadDni: EditText
    private lateinit var etContador: EditText
    /**
     * Single background thread on which camera frames are handed to processImageProxy; it is
     * assigned only after location permission is granted, which is why onDestroy checks it first.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var bottonProcesar: Button
    private lateinit var sonidoScanner: MediaPlayer
    /**
     * Set while a tag post is in flight so handleBarcode ignores new reads; cleared by the post's
     * response and error listeners and by rejected reads.
     */
    var isScannerPaused = false
    private var tts: TextToSpeech? = null
    /**
     * Lazy, so the Volley queue is built on the first request; onDestroy checks isInitialized to
     * stop it without creating one.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }
    private lateinit var names:String
    private var inUrlQrcode:String="0"
    private lateinit var vtitinventario:String
    lateinit var idInventario:String
    /**
     * Tags counted in this session for the DNI, worked out as the server's DNI total minus restar.
     */
    private var nContador: Int = 0
    /**
     * Baseline DNI total taken from the inventory data reply; for example, a baseline of 40 and a
     * later reply of 43 gives a counter of 3.
     */
    var restar:Int=0

    private val locationService = LocationService()

    /**
     * Kept as text; each stays "0" when no location fix arrives.
     */
    private var vlatitud:String="0"
    private var vlongitud:String="0"

    private var vUrl:String=""
    /**
     * Normalised in onCreate to "+" or "-"; getParams maps these to ALTA and BAJA.
     */
    var idModo:String="+" // + ALTA - BAJA

    // DATOS DEL PREMIER
    var vEtiqueta : String =""
    var vEmpresa : String = ""
    var vDato : String = ""
    var vDni : String = ""
    var vCel : String = ""
    var vNombre : String = ""
    var vEmail : String = ""
    var vTarjeta : String = ""
    var vSucursal : String = "" // Valor 1
    var vZona : String = ""  // Valor 2
    var vQueContenga : String =""
    var vActivo : String = "N"
    /**
     * Length bounds for an accepted code, parsed in handleBarcode; text that is not a number
     * counts as 0, so an upper bound of 0 rejects every non-empty code.
     */
    var vLargoEtiDesde : String = "0"
    var vLargoEtiHasta : String = "0"
    /**
     * When non-empty, lists the only characters allowed in a code, compared case-insensitively.
     */
    var vPermitirSolo : String =""
    /**
     * Holds the most recent raw read, valid or not; only reads that pass the checks are copied
     * into vEtiqueta.
     */
    var vQrcode : String = "0"


    var imei : String = ""
    var vId : String = "0"
    var jlv : String = ""
    var jlvbase64 : String = ""
    var desarrollador : String = "Carlos Gómez"
    var vUrlProductos : String = ""
    var vComprobante : String = ""



    @SuppressLint("MissingInflatedId", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_leer_etiquetas)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Sound played each time a tag is sent.
        sonidoScanner = MediaPlayer.create(this@Leer_Etiquetas_Activity,R.raw.scanner)
        tts = TextToSpeech(this@Leer_Etiquetas_Activity, this)

        // ACA PIDO LA UBICACION
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        val cancellationTokenSource = CancellationTokenSource()
        val sharedPreferenceLogin: SharedPreferences =
            this@Leer_Etiquetas_Activity.getSharedPreferences(
                "ALRENEX_EMPRESAS",
                Context.MODE_PRIVATE
            )
        // Each value falls back to an empty string when the key is missing, so later requests
        // still send dni and empresa fields, possibly empty.
        desarrollador=sharedPreferenceLogin.getString("desarrollador","").toString()
        vDni=sharedPreferenceLogin.getString("PremierDNI", "").toString()
        vCel=sharedPreferenceLogin.getString("PremierCel", "").toString()
        vTarjeta=sharedPreferenceLogin.getString("PremierTarjeta", "").toString()
        vEmail=sharedPreferenceLogin.getString("PremierEmail", "").toString()
        imei=sharedPreferenceLogin.getString("PremierImei", "").toString()
        vNombre=sharedPreferenceLogin.getString("PremierNombre", "").toString()
        vEmpresa=sharedPreferenceLogin.getString("PremierEmpresa", "").toString()
        vId=sharedPreferenceLogin.getString("PremierId", "").toString()
        jlv=sharedPreferenceLogin.getString("PremierJlvbase64", "").toString()
        vUrlProductos=sharedPreferenceLogin.getString("UrlProductos", "").toString()

        // A missing extra yields the text "null" here, because toString on a null string gives
        // that; idModo relies on the check below to fall back to "+".
        names=intent.getStringExtra("names").toString()
        inUrlQrcode=intent.getStringExtra("UrlQrcode").toString()
        vtitinventario=intent.getStringExtra("idinventario").toString()
        idModo=intent.getStringExtra("idModo").toString()
        if (idModo != "+" && idModo != "-") idModo = "+"
        // BUSCO EL ID DE INVENTARIO
        val position = vtitinventario.indexOf("-")
        // Keeps the text before the first dash, so "15-Depósito" gives "15"; the inventory data
        // reply later overwrites it with the server's id.
        idInventario = vtitinventario.substring(0,position)

        // Initialize ML Kit Barcode Scanner
        barcodeScanner = BarcodeScanning.getClient()

        previewView = findViewById(R.id.previewView)
        resultTextView = findViewById(R.id.resultTextView)
        tituloTextView = findViewById(R.id.titinventario)
        tituloDni = findViewById(R.id.titdni)
        etContador = findViewById(R.id.contadorinventario)
        etCantidadregistros = findViewById(R.id.cantinventariada)
        etCantidadDni = findViewById(R.id.contadordni)
        bottonProcesar = findViewById<Button>(R.id.buttonprocesar)
        bottonProcesar.setOnClickListener {
            // Only codes longer than five characters are sent; vEtiqueta is not cleared after
            // sending, so pressing again resends the same tag.
            if (vEtiqueta.length>5) {
                // Pausing here stops handleBarcode from replacing vEtiqueta while getParams may
                // still read it.
                isScannerPaused = true
                sonidoScanner.start()
                val responseListener = Response.Listener<String> { response ->
                    try {
                        val jsonArray = JSONArray(response)
                        // Only the first array element is read, and it is itself parsed as a JSON
                        // object; any missing key throws JSONException and ends in the toast
                        // below.
                        val jsonObject = JSONObject(jsonArray.getString(0))
                        val vRespuesta: String = jsonObject.get("respuesta").toString()
                        val vMensaje: String = jsonObject.get("mensaje").toString()
                        val vCantidadEti: String = jsonObject.get("cantidadderegistro").toString()
                        val vCantidadDni: String = jsonObject.get("cantidaddni").toString()
                        if (vRespuesta.equals("OK")) {
                            resultTextView.setText(vMensaje)
                            // Example: with restar 40 and a reply cantidaddni of 38 after
                            // removals, the result is -2, so the baseline resets to 38 and the
                            // counter shows 0.
                            nContador = vCantidadDni.toInt() - restar
                            if (nContador < 0) {
                                restar = vCantidadDni.toInt()
                                nContador = 0
                            }
                            etContador.setText(nContador.toString())
                            etCantidadregistros.setText(vCantidadEti)
                            etCantidadDni.setText(vCantidadDni)
                            // Speaks the counter on success, or the server's message otherwise.
                            pronunciarNumero(nContador.toString())
                        } else {
                            pronunciarNumero(vMensaje)
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(this@Leer_Etiquetas_Activity, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                    }
                    // Runs after both the success path and the parse-failure path, so scanning
                    // resumes after any reply.
                    isScannerPaused = false
                }
                val responseErrorListener = Response.ErrorListener { error ->
                    Toast.makeText(
                        this@Leer_Etiquetas_Activity,
                        "ERROR EN LA CONEXION",
                        Toast.LENGTH_LONG
                    ).show()
                    isScannerPaused = false
                }

                val stringRequest: StringRequest =
                    object : StringRequest(
                        Method.POST, "https://servidor.example/login/insertinventario.php",
                        responseListener, responseErrorListener
                    ) {
                        @Throws(AuthFailureError::class)
                        override fun getParams(): Map<String, String> {
                            // Volley calls getParams when it builds the request body, so the
                            // fields hold their values at send time.
                            val parameters = Hashtable<String, String>()
                            parameters.put("dni", vDni)
                            parameters.put("empresa", vEmpresa)
                            parameters.put("idInventario", idInventario)
                            parameters.put("etiqueta", vEtiqueta)
                            var vaccion: String = ""
                            if (idModo.equals("+")) vaccion = "ALTA"
                            if (idModo.equals("-")) vaccion = "BAJA"
                            parameters.put("accion", vaccion)
                            // A new random number from 1 to 10000000 is sent on each call.
                            parameters.put("tmpvaljlv", (1..10000000).random().toString())
                            return parameters
                        }
                    }


                requestQueue.value.add(stringRequest)
            }
        }

        resultTextView.text=""
        // Shows the full title plus the extracted id, for example "15-Depósito (15)".
        val vTitulo = vtitinventario+" ("+idInventario+")"
        tituloTextView.setText(vTitulo)

        val vTituloDni = "Tot.DNI "+vDni
        tituloDni.setText(vTituloDni)

        if (ActivityCompat.checkSelfPermission(this@Leer_Etiquetas_Activity, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this@Leer_Etiquetas_Activity,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 101
            )
            // Without location permission, onCreate stops here. Camera start and the inventory
            // data request below do not run in this pass; onRequestPermissionsResult recreates the
            // screen once it is granted.
            return
        }
        // Requests one high-accuracy fix; the result arrives asynchronously and may come after
        // scanning has begun.
        val task: Task<Location> = fusedLocationProviderClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
        task.addOnSuccessListener(object : OnSuccessListener<Location?> {
            override fun onSuccess(location: Location?) {
                // A null location leaves both coordinates at "0".
                if (location != null) {
                    val latitud = location.latitude
                    val longitud = location.longitude
                    vlatitud=latitud.toString()
                    vlongitud=longitud.toString()
                }
            }
        }).addOnFailureListener(object : OnFailureListener {
            // A failure leaves the coordinates unchanged.
            override fun onFailure(e: Exception) {

            }
        })

        cameraExecutor = Executors.newSingleThreadExecutor()

        // Check for camera permission
        val requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                startCamera()
            } else {
                resultTextView.text = "Camera permission is required"
            }
        }
        // Launched on every creation; if the permission is already granted, the callback gets true
        // at once and the camera starts without a dialog.
        requestPermissionLauncher.launch(android.Manifest.permission.CAMERA)

        // DATOS DE INVENTARIO
        val responseListener = Response.Listener<String> { response ->

            try {
                val jsonArray = JSONArray(response)
                // Every element is applied in turn, so with several rows the last row's values
                // remain.
                for (i in 0 until jsonArray.length()) {

                    val jsonObject = JSONObject(jsonArray.getString(i))
                    idInventario = jsonObject.get("id").toString()
                    vSucursal = jsonObject.get("sucursal").toString()// Valor 1
                    vZona = jsonObject.get("zona").toString()  // Valor 2
                    vQueContenga=jsonObject.get("quecontenga").toString()
                    vActivo = jsonObject.get("Activo").toString()
                    vLargoEtiDesde= jsonObject.get("largoetidesde").toString()
                    vLargoEtiHasta= jsonObject.get("largoetihasta").toString()
                    vPermitirSolo=jsonObject.get("permitirsolo").toString()

                    val cantidaddni= jsonObject.get("cantidaddni").toString()
                    val cantidadetiquetas= jsonObject.get("cantidadderegistro").toString()
                    etCantidadregistros.setText(cantidadetiquetas)
                    etCantidadDni.setText(cantidaddni)
                    // Sets the baseline that the process button's reply uses to count only this
                    // session's tags.
                    restar=cantidaddni.toInt()

                }
            } catch (e: JSONException) {
                Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
            }
        }

        val responseErrorListener = Response.ErrorListener { error ->
            Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
        }

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, "https://servidor.example/login/datosinventario.php",
            responseListener, responseErrorListener
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val parameters = Hashtable<String, String>()
                parameters.put("tabla", "empresas_invecabe")
                parameters.put("dni", vDni)
                parameters.put("empresa", vEmpresa)
                // Sends the id taken from the intent extra, before this reply replaces it.
                parameters.put("idInventario", idInventario)

                return parameters
            }
        }

        requestQueue.value.add(stringRequest)


    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Asks for Spanish as spoken in Spain; missing or unsupported voice data is only
            // reported, and the engine keeps its current language.
            val result = tts?.setLanguage(Locale("es", "ES")) // Idioma español
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "El idioma no está soportado", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Error al inicializar TextToSpeech", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The selector is applied only to the preview; the analysis stream keeps its default
        // resolution.
        val resolutionSelector = ResolutionSelector.Builder()
            .setResolutionStrategy(
                ResolutionStrategy(
                    Size(1280, 720), // Resolución máxima deseada AHORRA CARGA AL CELULAR
                    ResolutionStrategy.FALLBACK_RULE_NONE // Sin ajustes extras
                )
            )
            .build()
        // The provider future completes asynchronously, and this listener runs on the main thread,
        // where binding takes place.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder()
                .setResolutionSelector(resolutionSelector)
                .build()
                .also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }

            // KEEP_ONLY_LATEST drops frames that arrive while one is still open, keeping only the
            // newest for the next analysis call.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    it.setAnalyzer(cameraExecutor) { imageProxy ->
                        processImageProxy(imageProxy)
                    }
                }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // Bound to the activity lifecycle, so CameraX starts and stops the camera along with
            // it.
            cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageAnalyzer
            )

        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun processImageProxy(imageProxy: ImageProxy) {
        // Runs on cameraExecutor; the ML Kit listeners below run on the main thread, so
        // handleBarcode can update views.
        val mediaImage = imageProxy.image

        if (mediaImage != null) {
            // Passes the frame rotation so ML Kit reads codes upright.
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes ->
                    for (barcode in barcodes) {
                        // Every code in a frame goes through handleBarcode; when a frame holds
                        // several valid codes, the last one sets vEtiqueta.
                        handleBarcode(barcode)
                    }
                }
                .addOnFailureListener {
                    resultTextView.text = "Failed to scan QR code"
                }
                .addOnCompleteListener {
                    // Closing the proxy after either success or failure lets the analyzer deliver
                    // the next frame.
                    imageProxy.close()
                }
        }
    }

    private fun handleBarcode(barcode: Barcode) {
        // Reads that arrive while a post is pending are dropped entirely, not queued.
        if (isScannerPaused) return
        val rawValue = barcode.displayValue
        if (rawValue != null) {
            resultTextView.text = rawValue // Muestra el QR leído
            // LARGO ETIQUETA
            val d = vLargoEtiDesde.toIntOrNull() ?: 0
            val h = vLargoEtiHasta.toIntOrNull() ?: 0
            // QUE CONTENGA
            val vQueContengaSinespacio = vQueContenga.trim()
            vQrcode = resultTextView.text.toString()
            if (vQueContengaSinespacio.length > 0) {
                val vIni = vQrcode.indexOf(vQueContengaSinespacio)
                val vLar = vQrcode.indexOf(vQueContengaSinespacio)
            }
            // PERMITIR SOLO
            var vAutorizado = 1
            if (vPermitirSolo.length>0) {
                // Example: with vPermitirSolo set to "0123456789", "12A4" fails because "A" is not
                // in the list; one bad character is enough.
                for (n in 0 until vQrcode.length) {
                    val vDato = vQrcode.substring(n,n+1)
                    if (!vPermitirSolo.contains(vDato,true)){
                        vAutorizado = -1
                    }
                }
            }
            // VERIFICO EL LARGO DE LA ETIQUETA
            if (vQrcode.length>=d && vQrcode.length<=h) {
                if (vAutorizado>=0){
                    vEtiqueta = vQrcode
                } else {
                    pronunciarNumero("Formato etiqueta incorrecto")
                    isScannerPaused = false
                }
            } else {
                pronunciarNumero("Formato etiqueta incorrecto")
                isScannerPaused = false
            }
        } else {
            resultTextView.text = "No QR Code detected"
            isScannerPaused = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Denial leaves the screen without camera or inventory data; nothing is requested again.
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onDestroy() {
        // Releases the speech engine, sound, camera thread, scanner and network queue;
        // cameraExecutor is checked because onCreate may return before creating it.
        tts?.shutdown()
        sonidoScanner.release()
        if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
        barcodeScanner.close()
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation opens a new MainActivity instead of returning to an earlier screen, then
        // closes this one.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()

        return true
    }

    private fun pronunciarNumero(numero: String) {
        // QUEUE_FLUSH cuts off any speech still playing, so each new announcement replaces the
        // previous one.
        tts?.speak(numero, TextToSpeech.QUEUE_FLUSH, null, null)
    }


}
