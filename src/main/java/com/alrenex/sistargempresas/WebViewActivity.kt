/*
 * Shows a web page whose address comes entirely from the launching intent. onCreate reads the
 * "url" extra and three other extras, then loads the URL into a JavaScript-enabled WebView. Up
 * navigation starts MainActivity and finishes this screen.
 */
package com.alrenex.sistargempresas

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class WebViewActivity : AppCompatActivity() {
    private lateinit var url: String
    private lateinit var qrcode: String
    private lateinit var jlv: String
    private lateinit var names: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_webview)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // llamando nuestro enabled back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The string templates below turn any missing extra into the literal text "null", so a
        // missing url makes loadUrl receive "null".
        val webView = findViewById<WebView>(R.id.webView)

        // Recibir datos del intent
        url = "${intent.getStringExtra("url")}"
        qrcode = "${intent.getStringExtra("qrcode")}"
        jlv = "${intent.getStringExtra("jlv")}"
        names = "${intent.getStringExtra("names")}"

        // Cargar en el WebView
        webView.webViewClient = WebViewClient()
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)

    }

    /**
     * Returns true to mark the up event as handled after opening MainActivity and finishing this
     * screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        return true
    }
}
