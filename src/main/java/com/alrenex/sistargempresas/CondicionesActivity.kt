/*
 * Shows a terms screen: a WebView loads a fixed page while two buttons record the user's answer
 * under PremierCondiciones in the ALRENEX_EMPRESAS preferences. Accepting writes "S", opens
 * LoginActivity and closes this screen, while cancelling writes "N" and only closes it. Pressing
 * back writes no flag and still goes to LoginActivity. All views and listeners are wired in
 * onCreate, so every action depends on the layout ids looked up there.
 */
package com.alrenex.sistargempresas

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class CondicionesActivity : AppCompatActivity() {

    private lateinit var btnAceptar: Button
    private lateinit var btnCancelar: Button
    private var qrcode: String? = null
    private var jlv: String? = null
    private var names: String? = null

    private lateinit var url:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_condiciones)
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainCondiciones)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        btnAceptar = findViewById(R.id.btnAceptarCondiciones)
        btnCancelar = findViewById(R.id.btnCancelarCondiciones)

        // Accepting stores "S" under PremierCondiciones in ALRENEX_EMPRESAS before opening the
        // login, so the flag is on disk before this screen closes.
        btnAceptar.setOnClickListener {
            val editor = getSharedPreferences(
                "ALRENEX_EMPRESAS", Context.MODE_PRIVATE
            ).edit()
            editor.putString("PremierCondiciones", "S")
            editor.commit()
            Intent(this, LoginActivity::class.java).also {
                startActivity(it)
            }
            finish()
        }

        btnCancelar.setOnClickListener {
            val editor = getSharedPreferences(
                "ALRENEX_EMPRESAS", Context.MODE_PRIVATE
            ).edit()
            editor.putString("PremierCondiciones", "N")
            // commit() writes synchronously, so "N" is stored before finish() ends the screen;
            // unlike accepting, no next screen is started here.
            editor.commit()
            finish()
        }

        val wevViewCondiciones = findViewById<WebView>(R.id.wevViewCondiciones)

        url = "https://terms.example/condiciones/clientes.php"

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // page to an external browser.
        wevViewCondiciones.webViewClient = WebViewClient()
        wevViewCondiciones.settings.javaScriptEnabled = true

        wevViewCondiciones.loadUrl(url)

    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Redirigir siempre al login
        Intent(this, LoginActivity::class.java).also {
            startActivity(it)
        }
        finish()
    }
}
