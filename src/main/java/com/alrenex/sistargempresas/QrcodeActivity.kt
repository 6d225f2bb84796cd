/*
 * Scans QR codes with the back camera. Once it sees a code whose text contains the expected host
 * and an id= part, and a location fix exists, it opens WebViewActivity with the code, user data
 * and coordinates. onCreate reads the intent extras and requires fine location before anything
 * else. It then starts a one-shot location request that fills vlatitud and vlongitud, asks for
 * camera permission and starts CameraX. Each analysed frame goes through ML Kit in
 * processImageProxy, and every detected code goes to handleBarcode. Because the location arrives
 * asynchronously, codes scanned before the fix is in are shown but do not navigate.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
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
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class QrcodeActivity : AppCompatActivity() {
    private val locationService: LocationService = LocationService()
    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var previewView: PreviewView
    private lateinit var resultTextView: TextView
    private lateinit var cameraExecutor: ExecutorService
    /**
     * These stay "0" until a location fix arrives, and handleBarcode treats "0" as no fix yet and
     * will not navigate.
     */
    private var vlatitud = "0"
    private var vlongitud = "0"
    private lateinit var  jlv:String
    private  lateinit var names: String
    /**
     * Base address for the web view, taken from the UrlQrcode extra; handleBarcode appends the
     * query string to it.
     */
    private var inUrlQrcode="0"
    private var vUrl=""
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qrcode)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Show the "back" button in the action bar for navigation
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Initialize the fused location client
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The token is never cancelled here, so the location request runs until it succeeds or
        // fails.
        val cancellationTokenSource = CancellationTokenSource()
        jlv = intent.getStringExtra("jlv").toString()
        names=intent.getStringExtra("names").toString()
        inUrlQrcode=intent.getStringExtra("UrlQrcode").toString()
        // Initialize the barcode scanner and UI components
        barcodeScanner = BarcodeScanning.getClient()
        previewView = findViewById(R.id.previewView)
        resultTextView = findViewById(R.id.resultTextView)
        resultTextView.text = ""
        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request location permissions if not already granted
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                101
            )
            // Without fine location, onCreate stops here, so the camera is not requested or
            // started in this run; onRequestPermissionsResult recreates the screen once it is
            // granted.
            return
        }else{
            val taskl = fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
            // Task listeners run on the main thread, and a null location leaves both values at
            // "0", which keeps scans from navigating.
            taskl.addOnSuccessListener { location ->
                    // Handle the location data here
                    if (location != null) {
                        // Use the location data (e.g., latitude and longitude)
                        vlatitud = location.latitude.toString()
                        vlongitud = location.longitude.toString()
                    }
                }.addOnFailureListener { exception ->
                    Toast.makeText(this, "ERROR EN LA UBICACION", Toast.LENGTH_LONG).show()
            }
        }
        // Initialize camera
        cameraExecutor = Executors.newSingleThreadExecutor()
        // registerForActivityResult must be called before the activity is started, which is why
        // the launcher is created here; startCamera runs only once the camera permission is
        // granted.
        val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startCamera()
            } else {
                resultTextView.text = "Camera permission is required"
            }
        }
        requestPermissionLauncher.launch(android.Manifest.permission.CAMERA)
    }
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        val androidSize = android.util.Size(1280, 720)
        // Asks for a 1280x720 preview with no fallback rule, so only that size is accepted; the
        // selector is applied to the preview only, and the analyser keeps its default size.
        val resolutionStrategy = ResolutionStrategy(androidSize, ResolutionStrategy.FALLBACK_RULE_NONE)
        val resolutionSelector = ResolutionSelector.Builder().setResolutionStrategy(resolutionStrategy).build()
        // The provider future completes asynchronously, and the listener runs on the main executor
        // because use cases must be bound on the main thread.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().setResolutionSelector(resolutionSelector).build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so the
            // next frame comes only after processImageProxy closes the current proxy.
            val imageAnalyzer = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            imageAnalyzer.setAnalyzer(cameraExecutor) { imageProxy ->
                processImageProxy(imageProxy)
            }
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            // Binding to this activity's lifecycle lets CameraX stop and release the camera as the
            // activity stops or is destroyed.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview,imageAnalyzer)
        }, ContextCompat.getMainExecutor(this))
    }
    @SuppressLint("UnsafeOptInUsageError")
    private fun processImageProxy(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            val result = barcodeScanner.process(image)
            result.addOnSuccessListener { barcodes ->
                for (barcode in barcodes) {
                    // One frame can hold several codes; after the first match calls finish,
                    // isFinishing keeps the rest from launching a second screen.
                    if (!isFinishing) handleBarcode(barcode)
                }
            }.addOnFailureListener {
                resultTextView.text = "Failed to scan QR code"
            }.addOnCompleteListener {
                // Closing in the complete listener frees the proxy after both success and failure,
                // which lets the analyser deliver the next frame.
                imageProxy.close()
            }
        }
    }
    private fun handleBarcode(barcode: Barcode) {
        // Prefers the URL field of a URL-type barcode and falls back to the display value for
        // other kinds.
        val rawValue = barcode.url?.url ?: barcode.displayValue
        if (rawValue != null) {
            resultTextView.text = rawValue
            var text=resultTextView.getText()
            var keywordIndex = text.indexOf("company.example")
            var idIndex = text.indexOf("id=")
            // Both substrings may appear anywhere in the text, and a location fix must exist;
            // otherwise the raw value stays on screen and scanning goes on.
            if (keywordIndex >= 0 && idIndex >= 0 && vlatitud!="0" && vlongitud!="0") {
                resultTextView.text = "QRCODE EMPRESA DETECTADO"
                val intent = Intent(this, WebViewActivity::class.java)
                // Shutting down the analysis executor stops further frames from being handled
                // while this screen closes.
                cameraExecutor.shutdown()
                intent.putExtra("qrcode", text)
                intent.putExtra("jlv", jlv)
                intent.putExtra("names", names)
                intent.putExtra("latitud",vlatitud)
                intent.putExtra("longitud",vlongitud)
                // Each value is encoded with URLEncoder, so a space becomes + and : becomes %3A;
                // with latitude -34.6 the query starts ?latitud=-34.6&longitud=.
                vUrl=inUrlQrcode+"?latitud="+URLEncoder.encode(vlatitud, "UTF-8")+"&longitud="+URLEncoder.encode(vlongitud, "UTF-8")+"&qrcode="+URLEncoder.encode(text.toString(), "UTF-8")+"&names="+URLEncoder.encode(names, "UTF-8")
                vUrl+="&jlv="+URLEncoder.encode(jlv, "UTF-8")
                intent.putExtra("url", vUrl)
                startActivity(intent)
                finish()
            }
        } else {
            resultTextView.text = "No QR Code detected"
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 101 matches the fine-location request in onCreate. recreate reruns onCreate, which now
        // passes the permission check and reaches the camera setup; a denial leaves the screen
        // without a camera.
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onDestroy() {
        // cameraExecutor is unset when onCreate returned early for the location permission, hence
        // the check; barcodeScanner is always assigned before that return.
        if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
        barcodeScanner.close()
        super.onDestroy()
    }

    // Handle when the back button is pressed in the app bar
    override fun onSupportNavigateUp(): Boolean {
        // Go back to the MainActivity when the back button is pressed
        val intent = Intent(this, MainActivity::class.java)
        // Starts MainActivity anew and closes this screen, instead of returning through the back
        // stack.
        startActivity(intent)
        finish() // Close the current activity
        return true
    }
}
