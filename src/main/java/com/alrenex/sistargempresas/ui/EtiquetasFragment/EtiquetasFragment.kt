package com.alrenex.sistargempresas.ui.EtiquetasFragment

import android.content.Context
import android.content.Intent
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
import com.alrenex.sistargempresas.EtiquetasActivity
import com.alrenex.sistargempresas.MainActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

// Argument keys of the fragment bundle
private const val ARG_PARAM1 = "param1"
/**
 * newInstance writes and onCreate reads with these keys.
 */
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [EtiquetasFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class EtiquetasFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var binding: ActivityMainBinding?= null
    private lateinit var sonidoBoton: MediaPlayer
    private lateinit var adapterCuotas: ArrayAdapter<String>
    private var vListaCuotas: ListView? = null
    private var tiCuotas: TextInputLayout? = null
    private var cbCuotas: AutoCompleteTextView? = null
    private var vImporte: EditText? = null
    private var vWebSitio: WebView? = null
    private var btnCalcular: Button? = null
    private var btnVerificar: Button? = null
    private var btnQrcode: Button? = null
    private var idQrcode: String = ""
    private var claveQrcode: String = ""
    private var paramJlvbase64: String =""
    private var paramComercio: String = ""
    private var paramNombre : String = ""
    private var paramToken : String = ""
    private var paramUrlQrcode : String = ""
    private var paramImporte: String = ""
    private var planElegido: Int = 0
    var arraycbCuotas = ArrayList<String>()

    private lateinit var btnPagar: Button
    /**
     * Both arguments stay null when the fragment is built without newInstance, because there is
     * then no arguments bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Preferences are read here, so the fields hold their values before onViewCreated installs the
     * click listener that sends them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This cast throws ClassCastException unless the fragment is hosted by MainActivity.
        val miContexto = context as MainActivity
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Inflate the layout for this fragment
        var viewRoot = inflater.inflate(R.layout.fragment_etiquetas, container, false)
        ////////////////////////////////////////////////////////////////
        //PREPARAR DATOS
        /////////////////////////////////////////////////////////////////
        val context = requireContext().applicationContext
        // A key missing from ALRENEX_EMPRESAS yields "", so the extras below are empty strings
        // rather than absent.
        val sharedPref = context.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        paramJlvbase64 = sharedPref.getString("PremierJlvbase64","").toString()
        paramNombre = sharedPref.getString("PremierNombre","").toString()
        paramToken = sharedPref.getString("token","").toString()
        paramUrlQrcode = sharedPref.getString("UrlQrcode","").toString()

        return viewRoot    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Obtiene el contexto de la actividad en la vista principal
        val miContexto = context as MainActivity

        // Inicializa el reproductor de sonido para el botón
        sonidoBoton = MediaPlayer.create(miContexto, R.raw.botonclick)

        // The button is looked up in the activity's layout, not in this fragment's view. Each
        // onViewCreated replaces its click listener.
        btnPagar = miContexto.findViewById(R.id.btnEtiquetas)
        // The listener must be set before the performClick that follows it. That click starts
        // EtiquetasActivity as soon as the view exists.
        btnPagar.setOnClickListener {
            // Reproducir sonido del botón
            sonidoBoton.start()
            val intent = Intent(miContexto, EtiquetasActivity::class.java)
            // CLEAR_TASK together with NEW_TASK finishes the current task, including MainActivity,
            // so Back does not return to this fragment.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // These extras carry the preference values read in onCreateView, under the keys
            // "names", "jlv" and "UrlQrcode".
            intent.putExtra("names",paramNombre)
            intent.putExtra("jlv",paramJlvbase64)
            intent.putExtra("UrlQrcode",paramUrlQrcode)

            startActivity(intent)
        }

        // Simula un clic en el botón btnPagar al iniciar la vista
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
         * @return A new instance of fragment EtiquetasFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            EtiquetasFragment().apply {
                // These keys must stay identical to the ones read in onCreate, or the parameters
                // arrive as null.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
