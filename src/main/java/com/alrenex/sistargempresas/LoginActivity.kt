/*
 * Serves as the entry screen: once fine location permission is held, it loads the registration
 * values saved in the "ALRENEX_EMPRESAS" preferences and sends the user to the conditions screen
 * or the registration screen, or keeps them here to log in. For a registered user it asks for
 * notification permission, fetches the Firebase messaging token, saves it under "token" and posts
 * it with the DNI and company to a server. Requests go through one Volley queue that is created on
 * first use and stopped in onDestroy. The fields are filled in onCreate and read later by the
 * button, the token callback and navigateToMenu.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import java.util.Hashtable

class LoginActivity : AppCompatActivity() {

    var desarrollador: String = ""
    var empresa: String = ""
    var vToken: String = ""
    var vDato = ""
    var vDni = ""
    var vCel = ""
    var vNombre = ""
    var vTarjeta = ""
    var vEmail = ""
    var imei = ""
    var vId = ""
    var jlv = ""
    /**
     * Starts as "NO" and is overwritten from "PremierOk"; navigateToMenu opens MainActivity only
     * when this is exactly "SI".
     */
    var vClaveOK = "NO"
    var vCondiciones = ""
    /**
     * Coordinates are kept as text and stay "0" until a location lookup returns a non-null result.
     */
    var vlatitud = "0"
    var vlongitud = "0"
    val locationService = LocationService()
    /**
     * Lazy, so the queue is built on the first request; onDestroy checks isInitialized so it never
     * creates a queue just to stop it.
     */
    private val requestQueue = lazy { Volley.newRequestQueue(this) }

    // Declare the launcher at the top of your Activity/Fragment:
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _: Boolean ->
        // El resultado del permiso no se utiliza
    }

    /**
     * Does nothing below API 33, when the permission is already granted, or when a rationale
     * should be shown; only the last branch opens the system dialog, and its result is ignored by
     * the launcher.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level 33 and higher (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // TODO: display an educational UI explaining to the user the features that will be enabled
                //       by them granting the POST_NOTIFICATION permission. This UI should provide the user
                //       "OK" and "No thanks" buttons. If the user selects "OK," directly request the permission.
                //       If the user selects "No thanks," allow the user to continue without notifications.
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login_principal)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Without fine location permission, only the request (code 101) is made. The button
        // listener, stored data and topic subscription below are set up once it is granted, when
        // onRequestPermissionsResult recreates this screen.
        if ((ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            // Si no se tienen los permisos, solicitarlos
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                101
            )
        }
        else {
            findViewById<AppCompatButton>(R.id.btnIngresar).setOnClickListener {
                // getUserLocation runs in the activity's coroutine scope; a null result leaves
                // vlatitud and vlongitud unchanged.
                lifecycleScope.launch {
                    locationService.getUserLocation(this@LoginActivity)?.let { location ->
                        vlatitud = location.latitude.toString()
                        vlongitud = location.longitude.toString()
                    }
                }
                // Called directly in the click handler, outside the coroutine, so navigation does
                // not wait for the location lookup to finish.
                navigateToMenu()
            }

            val shared =
                getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE) // obtenemos el almacen

            // getString returns a nullable String; toString() turns it into a non-null value, and
            // the "" default covers keys never saved.
            empresa = shared.getString("PremierEmpresa","").toString()
            desarrollador = shared.getString("desarrollador","").toString()
            vDni = shared.getString("PremierDNI","").toString()
            vCel = shared.getString("PremierCel","").toString()
            vTarjeta = shared.getString("PremierTarjeta","").toString()
            vEmail = shared.getString("PremierEmail","").toString()
            imei = shared.getString("PremierImei","").toString()
            vNombre = shared.getString("PremierNombre","").toString()
            vId = shared.getString("PremierId","").toString()
            vClaveOK = shared.getString("PremierOk","NO").toString()
            jlv = shared.getString("PremierJlv","").toString()
            vToken = shared.getString("token","").toString()
            vCondiciones = shared.getString("PremierCondiciones","").toString()

            // An empty or "N" value sends the user to the conditions screen; the two flags clear
            // the current task so Back cannot return here. finish() does not leave onCreate, so
            // the toast, topic subscription and label below still run in every branch.
            if (vCondiciones=="" || vCondiciones=="N") {
                val intent = Intent(this, CondicionesActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent);
                finish()
            } else {
                // With no stored DNI the user is sent to registration, but this activity is not
                // finished here.
                if (vDni == "") {   // Si no existe el DNI
                    val intent = Intent(this, RegistrarActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent);
                } else {
                    askNotificationPermission()

                    // The listener runs asynchronously after onCreate returns; on failure the
                    // stored token and the server are left untouched.
                    Firebase.messaging.getToken().addOnCompleteListener {task->
                        if (!task.isSuccessful) {
                            println("el token no fue generado")
                            return@addOnCompleteListener
                        }
                        vToken = task.getResult().toString()
                        val shared =
                            getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE) // obtenemos el almacen
                        // commit() writes synchronously, so the new token is saved before it is
                        // sent to the server.
                        val editor = shared.edit() // Si queremos editar (guardar) algo
                        editor.putString("token", vToken) // editamos y cargamos los datos al SharedPreferences
                        editor.commit();

                        // se envia al servidor el token para que pueda recibir las notificaciones
                        enviarTokenToServer(vToken, vDni, "0", empresa)
                    }
                }
            }

            // At this point vToken still holds the value read from preferences, because the
            // getToken callback only updates it later.
            Toast.makeText(baseContext, "Token Movil " + vToken, Toast.LENGTH_SHORT).show()

            // Subscribes this device to the "ALRENEX_EMPRESAS" topic each time onCreate reaches
            // this branch.
            FirebaseMessaging.getInstance().subscribeToTopic("ALRENEX_EMPRESAS")

            findViewById<TextView>(R.id.tvDesarrollador)
                .setText("Desarrollado por " + desarrollador)
        }



    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull makes an empty result, as from a cancelled request, count as not granted;
        // without a grant the screen stays without a button listener.
        if (requestCode == 101 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    /**
     * Registration is opened as a fresh task. MainActivity is stacked on top of this screen, so
     * Back returns here.
     */
    private fun navigateToMenu() {
        if(vClaveOK != "SI") {
            val intent = Intent(this, RegistrarActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent);
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }





    /**
     * Posts a form to the token registration script; each outcome only shows a toast.
     */
    private fun enviarTokenToServer(token: String,  dni: String, comercio: String, empresa: String) {

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, "https://servicios.example/notificacionescomercios/registrarTokenEmpresas.php",
            Response.Listener {
                Toast.makeText(applicationContext, "Se registro exitosamente", Toast.LENGTH_LONG).show()
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
            }) {
            // Volley calls this to build the form-encoded POST body. The form always sends
            // "comercio" as "0" and "sistema" as "ALRENEX_EMPRESAS", whatever is passed.
            override fun getParams(): Map<String, String> {
                val parametros = Hashtable<String, String>()
                parametros.put("Token", token)
                parametros.put("sistema", "ALRENEX_EMPRESAS")
                parametros.put("dni", dni)
                parametros.put("comercio", "0")
                parametros.put("empresa", empresa)
                return parametros
            }
        }

        requestQueue.value.add(stringRequest)
    }

    /**
     * Posts the DNI with a fixed "sistema" value and expects a JSON array. Each element is read
     * with getString and parsed again as an object, so an element may be an object or its JSON
     * text. get throws JSONException if "titulo" or "mensaje" is missing.
     */
    private fun recibirNotificacion( dni: String) {

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, "http://notificaciones.example:1971/vernotificacion.php",
            Response.Listener<String?> { response ->
                val informacion = JSONArray(response)
                for (i in 0 until informacion.length()) {
                    val registro = JSONObject(informacion.getString(i))
                    registro.get("titulo")
                    registro.get("mensaje")
                }
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "ERROR EN LA CONEXION", Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val parametros = Hashtable<String, String>()
                parametros.put("sistema", "NOTIFICACIONSISTARGEMPRESAS")
                parametros.put("dni", dni)
                return parametros
            }
        }

        requestQueue.value.add(stringRequest)
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers, but only if a request ever forced it to be created.
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }

}
