package com.alrenex.sistargempresas.ui.AutorizacionQrCodeFragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.alrenex.sistargempresas.MainActivity
import com.alrenex.sistargempresas.QrcodeActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

// the fragment initialization parameters
internal const val ARG_PARAM1 = "param1"
/**
 * newInstance writes and onCreate reads with these keys, so both sides change together.
 */
internal const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AutorizacionQrCodeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AutorizacionQrCodeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var planElegido: Int = 0
    private lateinit var btnPagar: Button
    private lateinit var sonidoBoton: MediaPlayer

    private var binding: ActivityMainBinding? = null

    private var btnVerificar: Button? = null
    private var btnQrcode: Button? = null
    private var vWebSitio: WebView? = null
    private var vImporte: EditText? = null
    private var tiCuotas: TextInputLayout? = null
    private var cbCuotas: AutoCompleteTextView? = null
    private var vListaCuotas: ListView? = null
    var arraycbCuotas: ArrayList<String> = ArrayList()
    private var adapterCuotas : ArrayAdapter<String>? = null
    private var idQrcode: String = ""
    private var claveQrcode: String = ""
    private var paramJlvbase64: String = ""
    private var paramComercio: String = ""
    private var paramNombre: String = ""
    private var paramToken: String = ""
    private var paramUrlQrcode: String = ""
    private var paramImporte: String = ""

    private var btnCalcular: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, and then param1 and
        // param2 stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // This cast throws ClassCastException unless the fragment is attached to MainActivity.
        val parentActivity = context as MainActivity
        binding = ActivityMainBinding.inflate(layoutInflater)

        val root = inflater.inflate(R.layout.fragment_autorizacion_qr_code, container, false)

        // Leo los datos del PREMIER desde SharedPreferences
        val prefs: SharedPreferences = requireContext().
        applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)

        // A missing key returns the "" default, so each of these fields ends up as an empty
        // string, never null.
        paramJlvbase64 = prefs.getString("PremierJlvbase64", "").toString()
        paramNombre = prefs.getString("PremierNombre", "").toString()
        paramToken = prefs.getString("token", "").toString()
        paramUrlQrcode = prefs.getString("UrlQrcode", "").toString()

        // Inflate the layout for this fragment
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // btnPagar is looked up in MainActivity's view tree, not in this fragment's root. If the
        // layout has no R.id.btnPagar, or MediaPlayer.create returns null, storing null in the
        // lateinit field fails.
        val parentActivity = context as MainActivity

        // Preparar sonido al hacer clic
        sonidoBoton = MediaPlayer.create(parentActivity, R.raw.botonclick)

        // Botón pagar
        btnPagar = parentActivity.findViewById(R.id.btnPagar)

        // setOnClickListener replaces any listener already on this shared activity button.
        // performClick below runs it at once, so showing the fragment opens QrcodeActivity right
        // away. NEW_TASK with CLEAR_TASK also finishes the task that holds MainActivity, so Back
        // does not return here.
        btnPagar.setOnClickListener {
            // Efecto de sonido
            sonidoBoton.start()
            // Construir intent hacia QrcodeActivity
            val intent = Intent(parentActivity, QrcodeActivity::class.java)

            // Iniciar en una tarea nueva, limpiando la anterior
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // These extras are the preference values read in onCreateView, and a key that was
            // never saved is sent as "".
            intent.putExtra("names", paramNombre)
            intent.putExtra("jlv", paramJlvbase64)
            intent.putExtra("UrlQrcode", paramUrlQrcode)
            // Iniciar actividad
            startActivity(intent)
        }

        // Simular clic desde parentActivity después de cargar el fragment
        btnPagar.performClick()


    }


    override fun onDestroyView() {
        sonidoBoton.release()
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AutorizacionQrCodeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AutorizacionQrCodeFragment().apply {
                // Values go in the arguments Bundle because it is kept when the system recreates
                // the fragment with its no-arg constructor. onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
