/*
 * Lets the user pick an inventory and a mode, either adding or removing labels, and then open one
 * of two label-reading screens. onCreate loads the user's data from shared preferences and fills
 * the mode spinner from a fixed list. It fills the inventory spinner from a POST request whose
 * JSON reply lists inventory ids. The spinner listeners keep idInventario and idModo current, and
 * both buttons pass them as extras along with jlv, the user name and a stored QR URL. The request
 * queue is created lazily on first use and is stopped in onDestroy, which also releases the click
 * sound player.
 */
package com.alrenex.sistargempresas

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.util.Hashtable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InventarioActivity : AppCompatActivity() {
    private lateinit var sonidoBoton : MediaPlayer

    private lateinit var btnLeerEtiquetas : Button
    private lateinit var btnLeerScanner : Button
    private lateinit var etComprobante : EditText


    var vEmpresa=""
    var vDato = ""
    var vUrl = ""
    var vDni = ""
    var vCel = ""
    var vNombre = ""
    var vEmail = ""
    var vTarjeta = ""
    var imei = ""
    var vId = "0"
    var cantItems = 0
    private var names: String? = null
    private var qrcode: String? = null
    private var url: String? = null
    var jlv = ""
    var jlvbase64 = ""
    var desarrollador = "Juan Pérez"
    var empresa = ""
    var vUrlProductos = ""
    var vComprobante = ""
    var vCual = ""
    var innomsolicita = ""
    var innomoperador = ""
    var innomaprobado = ""
    var indetalle = ""
    var indni = ""
    var inEmpresa = ""
    var inEstado = ""
    var inFechaCreado = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_inventario)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // One player is created per screen, restarted on every button click and released when
        // the screen is destroyed.
        sonidoBoton = MediaPlayer.create(this, R.raw.botonclick)

        //DATOS DEL USUARIO SELECCIONADO PARA INGRESAR
        val preferences = getSharedPreferences("ALRENEX_EMPRESAS", MODE_PRIVATE)

        // A missing key returns the empty default, so each field here becomes "" rather than null.
        empresa= preferences.getString("PremierEmpresa", "").toString()
        desarrollador=preferences.getString("desarrollador", "").toString()
        vDni= preferences.getString("PremierDNI", "").toString()
        vCel= preferences.getString("PremierCel", "").toString()
        vTarjeta= preferences.getString("PremierTarjeta", "").toString()
        vEmail= preferences.getString("PremierEmail", "").toString()
        imei= preferences.getString("PremierImei", "").toString()
        vNombre= preferences.getString("PremierNombre", "").toString()
        // vId starts as "0" but becomes "" when PremierId is missing, because the default passed
        // here is empty.
        vId= preferences.getString("PremierId", "").toString()
        jlv=preferences.getString("PremierJlv", "").toString()

        btnLeerEtiquetas = findViewById(R.id.buttonleeretiquetas)
        btnLeerEtiquetas.setOnClickListener {
            sonidoBoton.start()
            val intent = Intent(this, Leer_Etiquetas_Activity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the current task before the reader starts,
            // so pressing back there will not return to this screen.
            intent.flags=(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            // idInventario stays "" until the inventory spinner reports a selection, so a click
            // made before the server answers sends an empty id.
            intent.putExtra("idinventario", idInventario)
            intent.putExtra("idModo", idModo)
            intent.putExtra("jlv", jlv)
            intent.putExtra("names", vNombre)
            // The URL is read from preferences at click time, so the reader gets whatever value is
            // stored at that moment.
            intent.putExtra("UrlQrcode", preferences.getString("UrlQrcode", ""))
            startActivity(intent)
        }
        btnLeerScanner = findViewById(R.id.buttonleerscanner)
        btnLeerScanner.setOnClickListener {
            sonidoBoton.start()
            val intent = Intent(this, LeerScannerActivity::class.java)
            intent.flags=(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("idinventario", idInventario)
            intent.putExtra("idModo", idModo)
            intent.putExtra("jlv", jlv)
            intent.putExtra("names", vNombre)
            intent.putExtra("UrlQrcode", preferences.getString("UrlQrcode", ""))
            startActivity(intent)
        }
        // The order matters: position 0 ("+") is selected first, which matches the default idModo.
        var listModo = ArrayList<String>()
        listModo.add("+ Agregar Etiquetas")
        listModo.add("- Eliminar Etiquetas")
        val spinnerModo = findViewById<Spinner>(R.id.spinnermodo)
        val spinnerModoAdapter = ArrayAdapter(this, R.layout.item_spinner, listModo)
        spinnerModoAdapter.setDropDownViewResource(R.layout.item_spinner)
        spinnerModo.adapter = spinnerModoAdapter

        val spinner = findViewById<Spinner>(R.id.spinnerinventario)
        // The response listener captures this list and is the only code that fills it.
        val listInventarios = ArrayList<String>()
        // Runs on the main thread once the server answers. The body must be a JSON array whose
        // elements are objects with an "idinventario" key; any other shape shows the connection
        // error.
        val responseListener: Response.Listener<String> =
            Response.Listener { response ->
                //obtenemos un array json con todos los datos y recorremos uno a uno
                try {
                    val jsonArray = JSONArray(response)

                    for (i in 0 until jsonArray.length()) {
                        // Each element is read back as text and parsed again, so an element that
                        // is not an object throws JSONException and lands in the catch below.
                        val jsonObject = JSONObject(jsonArray.getString(i))
                        // A missing "idinventario" key also throws. Items added before the failure
                        // stay in the list, but the adapter is never set, so the spinner stays
                        // empty.
                        listInventarios.add(jsonObject.get("idinventario").toString())
                    }
                } catch (e: JSONException) {
                    Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                    return@Listener
                }

                // Once a non-empty adapter is set, the spinner selects the first entry and its
                // listener copies that id into idInventario.
                val spinnerAdapter = ArrayAdapter<String>(this, R.layout.item_spinner, listInventarios)
                spinnerAdapter.setDropDownViewResource(R.layout.item_spinner)
                spinner.adapter = spinnerAdapter
            }

        val errorListener =
            Response.ErrorListener {
                // Any network or HTTP failure shows the same message as a bad reply and leaves the
                // inventory spinner without an adapter.
                Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
            }
        //ENVIO DE DATOS POR POST A EVITAR ESPACIOS Y CARACTERES ESPERCIALES
        val stringRequest: StringRequest = object:
            StringRequest(
                Request.Method.POST, "https://servidor.example/login/spinnerinventario.php"
                , responseListener, errorListener)
        {
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val parametros = Hashtable<String, String>()
                parametros["tabla"]="empresas_invecabe"
                parametros["dni"]= vDni
                parametros["empresa"]= empresa
                return parametros
            }
        }
        // Each onCreate sends the inventory list request once, on this screen's queue.
        requestQueue.value.add(stringRequest)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The safe call yields null when parent is null, and toString then gives the text
                // "null".
                idInventario = parent?.getItemAtPosition(position).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                idInventario = ""
            }
        }
        spinnerModo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // El modo es el primer carácter del texto ("+" o "-")
                idModo = parent?.getItemAtPosition(position).toString().substring(0,1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Falling back to "+" keeps the mode in agreement with the field's initial value.
                idModo = "+"
            }
        }
    }

    override fun onDestroy() {
        sonidoBoton.release()
        // The isInitialized check avoids building a queue only to stop it. stop halts the queue's
        // dispatchers, so a reply arriving after this is not delivered to the listeners.
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }

    //BOTON ATRAS DEL ACTIONBAR
    override fun onSupportNavigateUp(): Boolean {
        // MainActivity is started before this screen finishes, so the user lands there rather than
        // on whatever was below this screen.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
        return true
    }

    /**
     * This field is written by the inventory spinner listener and read by both button handlers
     * when they build their intents.
     */
    var idInventario = ""
    /**
     * The lazy holder keeps the activity as the queue's context. Only onCreate forces creation,
     * and onDestroy checks it before use.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }
    /**
     * The default "+" matches position 0 of the mode list, so it holds before the first selection
     * callback runs.
     */
    var idModo = "+"
    var vlatitud = "0"
    var vlongitud = "0"
    var vnombre_producto = ""
    var vprecio = ""
    var vimagen = ""
    var vcodigounico = ""
    var vcodigoproducto = ""
    var vcolorproducto = ""
    var vmotor = ""
    var vchasis = ""
    var order_id = ""

    var sucursal = ""
    var dnivendedor= ""
    var nombrevendedor= ""
    var dnicomprador= ""
    var nombrecomprador= ""
    var celularcomprador= ""
    var emailcomprador= ""
    var detallepedido= ""
    var anticipo= ""
    var creado= ""
    var totalPresupuesto= ""
    var anchoCarro= 40
    var formaPago= ""
    var idMd5= ""
    var idVendedor = ""

    var selimpresion= ""

}
