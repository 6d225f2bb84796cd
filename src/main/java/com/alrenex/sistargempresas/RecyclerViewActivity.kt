/*
 * Loads a product catalogue filtered by the buscar text from a web service and shows it in a
 * RecyclerView. onCreate reads the search text from the intent and calls cargarCatalogo, which
 * queues a Volley GET for a JSON array. The success callback turns each element into a
 * ClaseObjetos, then attaches a CustomAdapter over the finished list. The request queue is created
 * lazily and stopped when the screen is destroyed.
 */
package com.alrenex.sistargempresas

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONException
import java.net.URLEncoder

class RecyclerViewActivity : AppCompatActivity() {
    private var buscar="";
     private lateinit var objetos: ArrayList<ClaseObjetos>
    /**
     * Lazy, so no queue is built unless a request is made; onDestroy checks isInitialized to avoid
     * creating one just to stop it.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_recycler_view)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Show the "back" button in the action bar for navigation
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        buscar = intent.getStringExtra("buscar").toString()
        cargarCatalogo()
    }
    /**
     * Each call replaces objetos with a new list, so results from an earlier call are not kept or
     * merged.
     */
    fun cargarCatalogo() {
            //INICIALIZO EL API QUE SE PREGUNTARA
            val URL = "https://company.example/login/obtener_catalogo.php?buscar="+URLEncoder.encode(buscar, "UTF-8")
            // Every call uses this screen's request queue.
            //INICIALIZO ARRAYLIST
            this.objetos = ArrayList()
            var jsonArrayRequest: JsonArrayRequest = JsonArrayRequest(
                Request.Method.GET, URL, null, Response.Listener<JSONArray> { jsonArray ->

                    for (i in 0 until jsonArray.length()) {
                        // The try sits inside the loop, so an element missing a field is skipped
                        // and the remaining elements still load.
                        try {
                            val jsonObject = jsonArray.getJSONObject(i) //traigo el objeto i
                            // The image path is built from jlv_codigomoto; for example, code 123
                            // gives a file named producto_123.jpg.
                            val rutaImagen =  "https://company.example/tomarfotos/CLIENTE/producto_"+ jsonObject.getString("jlv_codigomoto")+".jpg"
                            val jlv_desc = jsonObject.getString("jlv_desc")
                            val jlv_prpu = jsonObject.getString("jlv_prpu")
                            val jlv_chasis=jsonObject.getString("jlv_chasis")
                            val jlv_codigomoto=jsonObject.getString("jlv_codigomoto")
                            val jlv_unicode=jsonObject.getString("jlv_unicode")
                            val jlv_color=jsonObject.getString("jlv_color")
                            val jlv_motor=jsonObject.getString("jlv_motor")
                            val jlv_id=jsonObject.getString("jlv_chasis")

                            objetos.add(ClaseObjetos(rutaImagen,jlv_desc,jlv_prpu,jlv_chasis,jlv_codigomoto,jlv_unicode,jlv_color,jlv_motor,jlv_id)) //voy agregando al arreglo

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    //finalmente le paso el arreglo de objetos al custom adapter
                    var recycler = findViewById<RecyclerView>(R.id.lista_recycler)
                    // Inside the listener lambda, this still refers to the activity and serves as
                    // the context; an empty array gives an empty list.
                    recycler.layoutManager = LinearLayoutManager(this)
                    recycler.adapter = CustomAdapter(this, objetos)
                },
                Response.ErrorListener { error: VolleyError? ->
                    Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                }
            )

            // The first use of requestQueue.value creates the queue, and Volley delivers the
            // response or error callbacks on the main thread.
            requestQueue.value.add(jsonArrayRequest)
        }

    override fun onDestroy() {
        if (requestQueue.isInitialized()) requestQueue.value.stop()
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
