/*
 * Scans a barcode or QR code with the back camera and, once a location fix is known, opens
 * WebViewProductos with the code, the caller's jlv and names extras, the coordinates and a product
 * URL built from them. onCreate reads the extras, asks for fine location (recreating the screen
 * once granted), starts an asynchronous location request and then asks for the camera. Frames flow
 * from CameraX through processImageProxy to handleBarcode on a single-thread executor. Both
 * handleBarcode and the button read the shared vlatitud and vlongitud, and each waits until they
 * are no longer "0".
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Size
import android.widget.Button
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
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.net.URLEncoder
import java.util.concurrent.Executors

class BarcodeActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_barcode)

        // With edge-to-edge drawing, padding the root view by the system bar insets keeps the
        // preview and buttons out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

            //LOCALIZACION 
            val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            val cancellationTokenSource = CancellationTokenSource()

            //PARAMETROS
            jlv        = intent.getStringExtra("jlv").toString()
            names      = intent.getStringExtra("names").toString()
            inUrlProductos = intent.getStringExtra("UrlProductos").toString()
            //PARAMETROS

        barcodeScanner = BarcodeScanning.getClient()
        previewView = findViewById(R.id.previewView)
        resultTextView = findViewById(R.id.resultTextView)
        botonProcesar = findViewById(R.id.btnProcesar)
        // The button sends whatever the text view shows, so a code that handleBarcode did not
        // accept can still be sent by hand.
        botonProcesar.setOnClickListener {
            var codigo = ""
            var leido = resultTextView.text.toString()
            // Raw text is passed on only if it is longer than 20 characters and its first 15 are
            // exactly "{id=IDPRODUCTO;". For example, "{id=IDPRODUCTO;12345}" (21 chars) goes as
            // is, while "ABC123" becomes "{id=BARCODE,ABC123,alrenex.com}".
            val largoPrefijo = 15
            if (leido.length > 20) {
                leido = leido.substring(0, largoPrefijo)
                if (leido == "{id=IDPRODUCTO;") {
                    codigo = resultTextView.text.toString()
                } else {
                    codigo = "{id=BARCODE," + resultTextView.text + ",alrenex.com}"
                }
            }
            else {
                codigo = "{id=BARCODE," + resultTextView.text + ",alrenex.com}"
            }
            var posCorcheteFinal = codigo.indexOf("}")
            var posIdProducto = codigo.indexOf("{id=")

            // Both a product code and a wrapped BARCODE payload hold "{id=" and "}", so either
            // is sent.
            if (posCorcheteFinal >= 0 && posIdProducto >= 0) {
                // While no location has arrived, the tap does nothing and gives no message.
                if (vlatitud != "0" && vlongitud != "0") {
                resultTextView.text = "CODIGO DETECTADO"
                val intent: Intent = Intent(this, WebViewProductos::class.java)
                // Shutting down the executor stops it from taking further analysis tasks before
                // the screen closes.
                cameraExecutor.shutdown()

                intent.putExtra("qrcode", codigo)
                intent.putExtra("jlv", jlv)
                intent.putExtra("names", names)
                intent.putExtra("latitud",  vlatitud)
                intent.putExtra("longitud", vlongitud)
                // Only qrcode, names and jlv are URL-encoded; the coordinates are appended as
                // their Double text, such as "-12.05".
                vUrl = inUrlProductos + "?urlredireccion=S&latitud=" + vlatitud + "&longitud=" +
                        vlongitud + "&qrcode=" + URLEncoder.encode(codigo, "UTF-8") + "&names=" + URLEncoder.encode(names, "UTF-8")
                    vUrl += "&jlv=" + URLEncoder.encode(jlv, "UTF-8")
                intent.putExtra("url", vUrl)
                startActivity(intent)
                finish()
                }
            }

        }

        resultTextView.text = ""

            // Without fine location, this returns before the executor is created and before the
            // camera permission is asked for; onRequestPermissionsResult recreates the screen once
            // it is granted.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    101
                )
                return
            }

            //RECORDAR DAR EL PERMISO AL GPS AL INICIO DE LA APP
            var tarea = fusedLocationClient.getCurrentLocation(
                LocationRequest.PRIORITY_HIGH_ACCURACY, // Alta precisión
                cancellationTokenSource.token // Token para cancelación
            )


            // This runs asynchronously. A null location or a failure leaves both coordinates at
            // "0", which keeps the button and the scanner from proceeding; a failure is shown.
            tarea.addOnSuccessListener { location: Location? ->
                // Aquí manejas la ubicación obtenida
                if (location != null) {
                    val latitud = location.latitude
                    val longitud = location.longitude
                    // Puedes utilizar la latitud y longitud
                    vlatitud  = latitud.toString()
                    vlongitud = longitud.toString()
                }
            }.addOnFailureListener { exception: Exception ->
                Toast.makeText(this, "ERROR EN LA UBICACION", Toast.LENGTH_LONG).show()
            }

            // The executor exists only on the path where location was granted, which is why
            // onDestroy checks whether it was initialized.
            cameraExecutor = Executors.newSingleThreadExecutor()
            // The launcher is registered during onCreate, as the Activity Result API requires, and
            // launched at once; the camera starts only if the user grants it.
            val  requestPermissionLauncher =
                registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { granted ->
                    if (granted) {
                        startCamera()
                    } else {
                        resultTextView.text = "Camera permission is required"
                    }
                }
        requestPermissionLauncher.launch(Manifest.permission.CAMERA)

        //FIN INICIAR


    } //ON CREATED

    /**
     * Binds a preview and an image analyzer to the back camera for this activity's lifecycle. The
     * provider future completes asynchronously, so the binding runs on the main thread once it is
     * ready.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        val desiredSize = android.util.Size(1280, 720)
        // FALLBACK_RULE_NONE allows no size other than 1280x720 for the preview; the analysis use
        // case keeps its default resolution.
        val resolutionSelector = ResolutionSelector.Builder().setResolutionStrategy(
            ResolutionStrategy(desiredSize, ResolutionStrategy.FALLBACK_RULE_NONE)
        ).build()

        cameraProviderFuture.addListener({
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder()
                .setResolutionSelector(resolutionSelector)
                .build()
            preview.setSurfaceProvider(previewView.surfaceProvider)

            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            imageAnalysis.setAnalyzer(cameraExecutor, { imageProxy ->
                processImageProxy(imageProxy)
            })


            val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // Binding to the activity lifecycle lets CameraX stop and release the camera when the
            // activity stops or is destroyed.
            cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageAnalysis)
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Runs on cameraExecutor for each frame and hands it to ML Kit with its rotation so codes are
     * read upright. ML Kit's listeners run on the main thread, so updating the text view there is
     * allowed.
     */
    private fun processImageProxy(imageProxy: ImageProxy) {
        val image = imageProxy.image
        if (image != null) {
            val inputImage =
                InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            barcodeScanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    for (barcode in barcodes) {
                        // After handleBarcode calls finish(), isFinishing is true, so any other
                        // barcodes in the same frame or in later results do not launch a second
                        // screen.
                        if (!isFinishing) handleBarcode(barcode)
                    }
                }
                .addOnFailureListener {
                    resultTextView.text = "Failed to scan QR code"
                }
                .addOnCompleteListener {
                    // Closing the proxy when the scan completes, whether it succeeded or failed,
                    // lets CameraX deliver the next frame.
                    imageProxy.close()
                }
        }
    }

    /**
     * Shows the decoded value and, for a product code only, launches WebViewProductos the same way
     * the button does.
     */
    private fun handleBarcode(barcode: Barcode) {
        // A URL-type barcode supplies its URL; any other type falls back to its display text.
        val url = barcode.url?.url ?: barcode.displayValue
        if (url != null) {
            resultTextView.text = url
            var codigo = ""
            var leido = resultTextView.text.toString()
            val largoPrefijo = 15
            // Unlike the button, this path gives up on anything that is not an IDPRODUCTO code;
            // for example, "ABC123" stays on screen and can only be sent with the button as a
            // BARCODE payload.
            if (leido.length > 20) {
                leido = leido.substring(0, largoPrefijo)
                if (leido == "{id=IDPRODUCTO;") {
                    codigo = resultTextView.text.toString()
                } else {
                    return
                }
            }
            else {
                return
            }
            // Like the button, this path waits for a location fix; later frames try again.
            if (vlatitud == "0" || vlongitud == "0") return
            val intent: Intent = Intent(this, WebViewProductos::class.java)
            cameraExecutor.shutdown()
            intent.putExtra("qrcode", codigo)
            intent.putExtra("jlv", jlv)
            intent.putExtra("names", names)
            intent.putExtra("latitud",  vlatitud)
            intent.putExtra("longitud", vlongitud)
            vUrl = inUrlProductos + "?urlredireccion=S&latitud=" + vlatitud + "&longitud=" +
                    vlongitud + "&qrcode=" + URLEncoder.encode(codigo, "UTF-8") + "&names=" + URLEncoder.encode(names, "UTF-8")
            vUrl += "&jlv=" + URLEncoder.encode(jlv, "UTF-8")
            intent.putExtra("url",vUrl)
            startActivity(intent)
            finish()

        } else {
            resultTextView.text = "Codigo no detectedo"
        }
    }

    /**
     * Request code 101 matches the fine-location request in onCreate; recreating the activity runs
     * onCreate again, now past the permission check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onDestroy() {
        // cameraExecutor is not set when onCreate returned early for location permission, while
        // barcodeScanner is always set before that return.
        if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
        barcodeScanner.close()
        super.onDestroy()
    }

    //PARAMETROS
    private var vUrl: String = ""
    private val locationService: LocationService = LocationService()

    /**
     * "0" means no location fix yet; a fix whose coordinate is exactly zero is stored as "0.0", so
     * it is not mistaken for a missing fix.
     */
    private var vlatitud: String = "0"
    private var vlongitud: String = "0"
    private var inUrlQrcode: String = "0"

    /**
     * Both are set from the launching intent in onCreate before the button or the scanner can read
     * them.
     */
    private lateinit var jlv: String
    private lateinit var names: String

    //PARAMETROS

    private var inUrlProductos = ""
    /**
     * Up navigation starts MainActivity and closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        val returnIntent = Intent(this, MainActivity::class.java)
        startActivity(returnIntent)
        finish()
        return true
    }

    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var previewView: PreviewView
    private lateinit var resultTextView: TextView
    private lateinit var botonProcesar: Button
    private lateinit var cameraExecutor: ExecutorService

}
