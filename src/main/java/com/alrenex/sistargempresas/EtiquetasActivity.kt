package com.alrenex.sistargempresas

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class EtiquetasActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_etiquetas)

        // Habilitar el botón de regresar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


        val buscar = findViewById<EditText>(R.id.buscarproducto)
        val enviar = findViewById<Button>(R.id.boton)

        // The text is sent as typed, even when empty, under the key "buscar"; this screen stays on
        // the stack beneath the results.
        enviar.setOnClickListener {
            val intent = Intent(this, RecyclerViewActivity::class.java).apply {
                putExtra("buscar", buscar.text.toString())
            }
            startActivity(intent)
        }

    }
    /**
     * Up is handled here by starting MainActivity explicitly rather than by default parent
     * navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        // Cuando presionas el botón de regresar, redirige a MainActivity
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)

        // Cerrar EtiquetasActivity para evitar que se acumule en la pila de actividades
        finish()

        return true // Indica que la acción ha sido manejada
    }

}
