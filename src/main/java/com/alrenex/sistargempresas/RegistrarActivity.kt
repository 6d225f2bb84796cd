/*
 * Collects a user's registration details in a form, saves them in the "ALRENEX_EMPRESAS"
 * SharedPreferences file and checks them against rows returned by a server. onCreate and the
 * Mostrar button both load the saved values into the fields. The Guardar button writes the current
 * input, builds the jlv query string and its Base64 form, and marks PremierOk as "NO". It then
 * calls recibirDatos, whose Volley response fills the in* fields and runs a callback that compares
 * them with the input. Only a full match of empresa, dni and clave sets PremierOk to "SI", stores
 * the returned URLs and goes to LoginActivity.
 */
package com.alrenex.sistargempresas

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.net.URLEncoder
import java.util.Hashtable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RegistrarActivity : AppCompatActivity() {

    private lateinit var etDni: EditText
    private lateinit var etCel: EditText
    private lateinit var etEmail: EditText
    private lateinit var etNombre: EditText
    private lateinit var etEmpresa: EditText
    private lateinit var etTarjeta: EditText
    private lateinit var btnGuardar: Button
    private lateinit var btnMostrar: Button
    /**
     * The v* fields hold values loaded from, or about to be written to, preferences. After
     * Guardar, vNombre and vEmpresa hold URL-encoded text rather than the raw input.
     */
    var vEmpresa = ""
    var vDato = ""
    var vDni = ""
    var vCel = ""
    var vNombre = ""
    var vEmail = ""
    var vTarjeta = ""
    var imei = ""
    var vId = "0"
    var jlv = ""
    var jlvbase64 = ""
    var desarrollador = "Carlos Gómez"

    var arrayList: ArrayList<empresas_usuarios> = ArrayList()
    /**
     * The in* fields are written by the response listener in recibirDatos and read by the
     * verification callback, so they are shared state between the request and the check.
     */
    var inEmpresa = ""
    var inDni = ""
    var inClave = ""
    var inUrlInicio = ""
    var inUrlMenu = ""
    var inUrlQrcode = ""
    var inUrlProductos = ""
    /**
     * The queue is created on first use, so onDestroy can check isInitialized and avoid building a
     * queue just to stop it.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_registrar)
        // After enableEdgeToEdge the layout draws under the system bars, so the root view is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        etCel = findViewById(R.id.editCel)
        etDni = findViewById(R.id.editDni)
        etEmail = findViewById(R.id.editEmail)
        etTarjeta = findViewById(R.id.editTarjeta)
        etNombre = findViewById(R.id.editNombre)
        etEmpresa = findViewById(R.id.editEmpresa)
        btnGuardar = findViewById(R.id.btnGuardar)
        btnMostrar = findViewById(R.id.btnMostrar)

        // This must come after the findViewById assignments, because the listeners use the
        // lateinit button fields; reading an unassigned lateinit field throws.
        initListener()
        // A missing key returns the "" default, so on first launch every field starts empty.
        val settingsCodigo = getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        desarrollador = settingsCodigo.getString("desarrollador", "").toString()
        vDni = settingsCodigo.getString("PremierDNI", "").toString()
        vCel = settingsCodigo.getString("PremierCel", "").toString()
        vTarjeta = settingsCodigo.getString("PremierTarjeta", "").toString()
        vEmail = settingsCodigo.getString("PremierEmail", "").toString()
        imei = settingsCodigo.getString("PremierImei", "").toString()
        vNombre = settingsCodigo.getString("PremierNombre", "").toString()
        vEmpresa = settingsCodigo.getString("PremierEmpresa", "").toString()
        vId = settingsCodigo.getString("PremierId", "").toString()
        jlv = settingsCodigo.getString("PremierJlv", "").toString()
        etDni.setText(vDni)
        etCel.setText(vCel)
        etTarjeta.setText(vTarjeta)
        etEmail.setText(vEmail)
        etNombre.setText(vNombre)
        etEmpresa.setText(vEmpresa)
    }
    override fun onBackPressed() {
        Toast.makeText(baseContext, "Presiono la tecla para regresar", Toast.LENGTH_SHORT).show()
        val i = Intent(this, LoginActivity::class.java)
        // Back does not just finish this screen; it starts LoginActivity in a new task and clears
        // every activity below it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
    }
    fun initListener() {
        btnGuardar.setOnClickListener { view ->
            val settingsCodigo = getSharedPreferences(
                "ALRENEX_EMPRESAS",
                Context.MODE_PRIVATE
            )
            // The same editor is also used by the verification callback, which commits it again on
            // every outcome.
            val editor = settingsCodigo.edit()
            editor.putString("desarrollador", desarrollador)
            editor.putString("PremierDNI", etDni.text.toString())
            editor.putString("PremierCel", etCel.text.toString())
            editor.putString("PremierTarjeta", etTarjeta.text.toString())
            editor.putString("PremierEmail", etEmail.text.toString())
            editor.putString("PremierNombre", etNombre.text.toString())
            editor.putString("PremierEmpresa", etEmpresa.text.toString())
            // PremierId is set to "0" on every save, whatever was stored before.
            editor.putString("PremierId", "0")
            editor.putString("PremierImei", imei)

            vDni = etDni.text.toString()
            vCel = etCel.text.toString()
            vTarjeta = etTarjeta.text.toString()
            vEmail = etEmail.text.toString()
            // Only the name and company are URL-encoded, for example "Mi Empresa" becomes
            // "Mi+Empresa". The dni, tarjeta, cel and email values go into jlv unencoded.
            vNombre = URLEncoder.encode(etNombre.text.toString(), "UTF-8")
            vEmpresa = URLEncoder.encode(etEmpresa.text.toString(), "UTF-8")
            // a base64
            jlv = "empresa=" + vEmpresa + "&dni=" + vDni + "&tarjeta=" + vTarjeta + "&cel=" + vCel + "&email=" + vEmail + "&imei=" + imei
            // With the sample above, jlv reads "empresa=Mi+Empresa&dni=123&tarjeta=..." with the
            // fields in a fixed order.
            editor.putString("PremierJlv", jlv)
            val byteArray: ByteArray = jlv.toByteArray(Charsets.UTF_8)
            // Base64.DEFAULT wraps its output with line breaks and ends it with a newline, so the
            // stored string includes them.
            val base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
            jlvbase64 = base64
            editor.putString("PremierJlvbase64", base64)
            // PremierOk is committed as "NO" before the request starts, so a failed or unanswered
            // check leaves the record unverified.
            editor.putString("PremierOk", "NO")
            editor.commit()

            Toast.makeText(baseContext, "Un momento por favor...", Toast.LENGTH_SHORT).show()

            // This toast fires after 4000 ms whether or not the server has answered.
            Handler(Looper.getMainLooper()).postDelayed({
                Toast.makeText(baseContext, "Verificando datos registrados...", Toast.LENGTH_SHORT).show()
            }, 4000)

            // The check runs once the server's row has arrived.
            recibirDatos(etEmpresa.text.toString(), vDni) {
                // The checks run in order, so the first mismatch picks the message. The company is
                // compared as raw text, not as the encoded vEmpresa. If the server returned no
                // rows, inEmpresa is still the reset value "xxx", so the company check fails.
                if (etEmpresa.text.toString() == inEmpresa) {
                    if (vDni == inDni) {
                        if (vTarjeta == inClave) {
                            // Only on a full match are the four URLs from the server row stored.
                            // This activity then finishes, so Back does not return to it.
                            editor.putString("PremierOk", "SI")
                            editor.putString("UrlInicio", inUrlInicio)
                            editor.putString("UrlMenu", inUrlMenu)
                            editor.putString("UrlQrcode", inUrlQrcode)
                            editor.putString("UrlProductos", inUrlProductos)
                            editor.commit()
                            Toast.makeText(baseContext, "Registración correcta", Toast.LENGTH_SHORT).show()
                            startActivity(Intent(this, LoginActivity::class.java))
                            this.finish()
                        } else {
                            Toast.makeText(baseContext, "Clave incorrecta", Toast.LENGTH_SHORT).show()
                            editor.commit()
                        }
                    } else {
                        Toast.makeText(baseContext, "Dni no registrado en sistema", Toast.LENGTH_SHORT).show()
                        editor.commit()
                    }
                } else {
                    Toast.makeText(baseContext, "Empresa no registrada en sistema", Toast.LENGTH_SHORT).show()
                    editor.commit()
                }
            }
        }
        btnMostrar.setOnClickListener {
            val settingsCodigo = getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
            desarrollador = settingsCodigo.getString("desarrollador", "").toString()
            vDni = settingsCodigo.getString("PremierDNI", "").toString()
            vCel = settingsCodigo.getString("PremierCel", "").toString()
            vTarjeta = settingsCodigo.getString("PremierTarjeta", "").toString()
            vEmail = settingsCodigo.getString("PremierEmail", "").toString()
            imei = settingsCodigo.getString("PremierImei", "").toString()
            vNombre = settingsCodigo.getString("PremierNombre", "").toString()
            vEmpresa = settingsCodigo.getString("PremierEmpresa", "").toString()
            vId = settingsCodigo.getString("PremierId", "").toString()
            jlv = settingsCodigo.getString("PremierJlv", "").toString()
            etDni.setText(vDni)
            etCel.setText(vCel)
            etTarjeta.setText(vTarjeta)
            etEmail.setText(vEmail)
            etNombre.setText(vNombre)
            etEmpresa.setText(vEmpresa)
            Toast.makeText(baseContext, "Mostrar registro anterior", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the filter parameters and reads the reply as a JSON array of row objects. It calls
     * verificar only if the whole array parsed. On a JSON error or a network error it only shows a
     * toast, so the check never runs.
     */
    private fun recibirDatos(pempresa : String, pdni:String, verificar: () -> Unit) {
        Toast.makeText(this, "Verificando información...", Toast.LENGTH_SHORT).show()
        val myParsJson = "https://servicios.example/webservices/tablajsonencodeempresas.php"
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, myParsJson, Response.Listener { s ->
                try {
                    val jsonArray = JSONArray(s)
                    var jsonObject: JSONObject
                    var dni = ""
                    var empresa = ""
                    var clave = ""
                    var url_inicio = ""
                    var url_menu = ""
                    var url_qrcode = ""
                    var url_productos = ""

                    // Resetting these before the loop means an empty array leaves fixed values
                    // instead of those from an earlier attempt. The URL fields are not reset here.
                    inDni = "0"
                    inEmpresa = "xxx"
                    inClave = "000000"

                    for (i in 0 until jsonArray.length()) {
                        // Each element is parsed again from its string form. get throws
                        // JSONException for a missing key, so a row without any one of the seven
                        // keys aborts the whole check.
                        jsonObject = JSONObject(jsonArray.getString(i))
                        dni = jsonObject.get("dni").toString()
                        empresa = jsonObject.get("empresa").toString()
                        clave = jsonObject.get("clave").toString()
                        url_inicio = jsonObject.get("url_inicio").toString()
                        url_menu = jsonObject.get("url_menu").toString()
                        url_qrcode = jsonObject.get("url_qrcode").toString()
                        url_productos = jsonObject.get("url_productos").toString()

                        // The fields are overwritten on every pass, so when several rows come back
                        // the callback compares only the last one.
                        inDni = dni
                        inEmpresa = empresa
                        inClave = clave
                        inUrlInicio = url_inicio
                        inUrlMenu = url_menu
                        inUrlQrcode = url_qrcode
                        inUrlProductos = url_productos
                    }
                } catch (e: JSONException) {
                    Toast.makeText(this, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
                    // Returning here skips verificar, so after a parse error the form stays as
                    // saved with PremierOk "NO".
                    return@Listener
                }
                verificar()
            }, Response.ErrorListener { volleyError ->
                Toast.makeText(
                    this,
                    "ERROR EN LA CONEXION",
                    Toast.LENGTH_LONG
                ).show()
            }) {
                // Volley sends these pairs as a form-encoded POST body. The server filters the
                // table's dni column by pdni and also receives the typed company name.
                override fun getParams(): Map<String, String?> {
                    val parametros =
                        Hashtable<String, String?>()
                    parametros["tabla"] = "empresas_usuarios"
                    parametros["filtrocampo"] = "dni"
                    parametros["filtrovalor"] = pdni
                    parametros["empresa"] = pempresa
                    return parametros
                }
            }
        // Volley delivers the response on the main thread, so the listeners can show toasts and
        // start activities directly.
        requestQueue.value.add(stringRequest)
    }

    override fun onDestroy() {
        // Stopping the queue when the activity is destroyed keeps pending requests from running
        // the callbacks afterwards.
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }
}
