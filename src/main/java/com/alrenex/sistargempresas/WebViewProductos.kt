/*
 * Shows a products web page in a WebView, and adds the device's current position and saved user
 * values to its address. onCreate reads the saved values from the "ALRENEX_EMPRESAS" preferences
 * and prepares the WebView. When fine location permission is already held, it gives the update
 * button a handler that gets a high-accuracy fix and loads the page, then clicks that button
 * itself so the page loads as soon as the screen opens. After the user grants permission,
 * onRequestPermissionsResult recreates the activity, so onCreate runs again and takes the granted
 * branch.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.net.URLEncoder

class WebViewProductos : AppCompatActivity() {

    var vEmpresa =""
    var vDato   =""
    /**
     * Holds the address that gets loaded: first the "url" extra, then on each tap it is either
     * kept as it is or rebuilt from vUrlProductos.
     */
    var vUrl    =""
    var vDni    =""
    var vCel    =""
    var vNombre =""
    var vEmail  =""
    var vTarjeta=""
    var imei    =""
    var vId     =  "0"
    var jlv       =""
    var jlvbase64 =""
    var desarrollador="Carlos Méndez Ruiz"

    /**
     * Only assigned inside the success callback, just before the same block reads it, so it is
     * never read before it is set.
     */
    lateinit var qrcode    :String

    var vUrlProductos=""
    /**
     * Hold the latest fix as Double.toString text, for example -12.0464, and stay "0" until a fix
     * arrives.
     */
    var vlatitud =  "0"
    var vlongitud =  "0"

    private val locationService = LocationService()
     private lateinit var names   : String

    private lateinit var url   : String

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_web_view_productos)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each missing key gives an empty string, and empty values still go into the query, so a
        // missing name is sent as names= with nothing after it.
        val  preferencias   = getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        desarrollador       ="${preferencias.getString("desarrollador", "")}"
        vDni                ="${preferencias.getString("PremierDNI", "")}"
        vCel                ="${preferencias.getString("PremierCel", "")}"
        vTarjeta            ="${preferencias.getString("PremierTarjeta", "")}"
        vEmail              ="${preferencias.getString("PremierEmail", "")}"
        imei                ="${preferencias.getString("PremierImei", "")}"
        vNombre             ="${preferencias.getString("PremierNombre", "")}"
        vEmpresa            ="${preferencias.getString("PremierEmpresa", "")}"
        vId                 ="${preferencias.getString("PremierId", "")}"
        jlv                 ="${preferencias.getString("PremierJlvbase64", "")}"
        vUrlProductos       ="${preferencias.getString("UrlProductos", "")}"
        // A missing extra turns into the four-character text "null" through the template, so vUrl
        // is never null. Its length of 4 is below the later check of 5, so the address gets built
        // instead.
        vUrl                ="${intent.getStringExtra("url")}"

        val webView: WebView = findViewById(R.id.webView)
        // A plain WebViewClient makes links open inside this WebView instead of being handed to an
        // outside browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // Requiere permisos en AndroidManifest.xml
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, the request is made and onCreate returns before the button
            // gets a listener; onRequestPermissionsResult recreates the screen once it is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            return
        } else {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            val cancellationTokenSource = CancellationTokenSource()
            val btnActualizar: Button = findViewById(R.id.btnActualizar)

            btnActualizar.setOnClickListener {
                // Every tap starts its own request. If requests overlap, each success loads its
                // own address, so whichever finishes last decides the page shown.
                val task: Task<Location> = fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)

                task.addOnSuccessListener { location ->
                    if (location != null) {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        // Ranges from 1 to 10,000,000 inclusive and is sent as tmpvaljlv, for
                        // example &tmpvaljlv=4821937, so two taps almost never produce the same
                        // address.
                        val randomNumber = (1..10000000).random()
                        vlatitud=latitude.toString()
                        vlongitud=longitude.toString()
                        qrcode="{id=id=PRODUCTOS;empresa.example}"
                        // Without a "url" extra the address is built here on every tap, with the
                        // fresh coordinates and tmpvaljlv. A passed-in url is reloaded as it is.
                        if ("${intent.getStringExtra("url")}".length<5) {
                            // With latitud -12.05 and longitud -77.04 this gives
                            // base?latitud=-12.05&longitud=-77.04&qrcode=…, and URLEncoder turns a
                            // space in the name into "+". The base itself is not encoded.
                            vUrl=vUrlProductos+"?latitud="+vlatitud+"&longitud="+vlongitud+"&qrcode="+URLEncoder.encode(qrcode, "UTF-8")+"&names="+URLEncoder.encode(vNombre, "UTF-8")
                            // Encoding turns characters such as +, / and = in jlv into percent
                            // escapes, so they are not read as query syntax.
                            vUrl= vUrl+"&jlv="+URLEncoder.encode(jlv, "UTF-8")+"&tmpvaljlv="+randomNumber
                        }
                        // A passed-in url still waits for a successful fix before it is reloaded,
                        // so a tap without a fix leaves the current page in place.
                        webView.loadUrl(vUrl)
                    }
                }.addOnFailureListener { exception ->
                    Toast.makeText(this, "ERROR EN LA UBICACION", Toast.LENGTH_LONG).show()
                }
            }
            // Runs the handler once right away, so the first page load waits for the first
            // location fix.
            btnActualizar.performClick()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request 101 recreates the screen. After a denial the WebView stays
        // empty and the button does nothing.
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Intent sets no flags, so going up starts MainActivity and then finishes this screen
        // instead of just going back.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        return true
    }
}
