/*
 * Loads a web page built from the device's current position. onCreate reads stored account values
 * from shared preferences and the scanned code from the intent. If fine location is granted, it
 * asks the fused location client for one high-accuracy fix, and on success it builds a
 * query-string URL and loads it into a JavaScript-enabled WebView. Without the permission it
 * requests it and returns early, and onRequestPermissionsResult recreates the activity so onCreate
 * runs again. Up navigation opens MainActivity and finishes this screen.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.net.URLEncoder

class WebViewActividades : AppCompatActivity() {

    var vEmpresa: String = ""
    var vDato: String = ""
    var vUrl: String = ""
    var vDni: String = ""
    var vCel: String = ""
    var vNombre: String = ""
    var vEmail: String = ""
    var vTarjeta: String = ""
    var imei: String = ""
    var vId: String = "0"
    var jlv: String = ""
    var jlvbase64: String = ""
    var desarrollador: String = "Carlos Gómez"
    var vUrlQrcode: String = ""
    private lateinit var qrcode: String
    private lateinit var url: String
    private lateinit var names: String
    /**
     * vlatitud and vlongitud stay "0" until a fix arrives, because they are assigned only inside
     * the success callback.
     */
    var vlatitud = "0"
    var vlongitud = "0"

    private val locationService = LocationService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_web_view_actividades)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // llamando nuestro enabled back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(this@WebViewActividades)
        // The token is passed to getCurrentLocation, and nothing in this class cancels it, so the
        // request runs until the client answers.
        val cancellationTokenSource = CancellationTokenSource()

        // Each getString defaults to "", so an absent key yields an empty value (vId loses its "0"
        // default too), and toString turns the nullable result into a non-null String.
        val sharedPref = getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        desarrollador = sharedPref.getString("desarrollador", "").toString()
        vDni = sharedPref.getString("PremierDNI", "").toString()
        vCel = sharedPref.getString("PremierCel", "").toString()
        vTarjeta = sharedPref.getString("PremierTarjeta", "").toString()
        vEmail = sharedPref.getString("PremierEmail", "").toString()
        imei = sharedPref.getString("PremierImei", "").toString()
        vNombre = sharedPref.getString("PremierNombre", "").toString()
        vEmpresa = sharedPref.getString("PremierEmpresa", "").toString()
        vId = sharedPref.getString("PremierId", "").toString()
        jlv = sharedPref.getString("PremierJlvbase64", "").toString()
        vUrlQrcode = sharedPref.getString("UrlQrcode", "").toString()

        // Recibir datos del intent
        qrcode = "${intent.getStringExtra("Qrcode")}"

        // The template used for qrcode just above turns a missing "Qrcode" extra into the text
        // "null", which is then URL-encoded into the qrcode parameter.
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true

        // Only fine location is checked. Without it, the permission is requested with code 101 and
        // onCreate stops here; onRequestPermissionsResult recreates the screen once it is granted.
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

        // This is a single current-location request, not continuous updates. A null Location is
        // ignored, which leaves the WebView unloaded, and only a task failure shows the toast.
        fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token
        ).addOnSuccessListener { ubicacion: Location? ->
            if (ubicacion != null) {
                val latitud = ubicacion.latitude
                val longitud = ubicacion.longitude

                // tmpval lies in 1..10000000 inclusive, so each load gets a different query
                // string.
                val tmpval = (1..10000000).random()


                vlatitud = latitud.toString()
                vlongitud = longitud.toString()
                // With vUrlQrcode "base", latitude -12.05, longitude -77.04, qrcode "A B" and
                // vNombre "Ana", this gives
                // base?latitud=-12.05&longitud=-77.04&qrcode=A+B&names=Ana, since URLEncoder
                // writes a space as +. The coordinates are appended unencoded from
                // Double.toString.
                vUrl =
                    vUrlQrcode + "?latitud=" + vlatitud + "&longitud=" + vlongitud + "&qrcode=" + URLEncoder.encode(qrcode, "UTF-8") + "&names=" + URLEncoder.encode(vNombre, "UTF-8")
                // Valor aleatorio añadido a la URL
                vUrl = vUrl + "&jlv=" + URLEncoder.encode(jlv, "UTF-8") + "&tmpvaljlv=" + tmpval
                // Cargar en el WebView
                webView.loadUrl(vUrl)

            }
        }
            .addOnFailureListener { Toast.makeText(this, "ERROR EN LA UBICACION", Toast.LENGTH_LONG).show() }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 101 with the first result granted triggers recreate. A denial returns
        // with nothing loaded and no new prompt.
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Starts MainActivity explicitly rather than returning to the previous screen, and finish
        // removes this activity from the stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        return true
    }


}
