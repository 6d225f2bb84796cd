/*
 * Hands off straight to the barcode screen as soon as this fragment's view exists. onCreateView
 * reads stored merchant values from the "ALRENEX_EMPRESAS" SharedPreferences into fields.
 * onViewCreated then takes the host activity's btnPagar and sets its click to play a sound and
 * start BarcodeActivity with those values as extras. It fires that click at once. That order
 * matters: onCreateView always runs before onViewCreated, so the extras are filled before the
 * click is simulated.
 */
package com.alrenex.sistargempresas.ui.BarcodeFragment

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
import com.alrenex.sistargempresas.BarcodeActivity
import com.alrenex.sistargempresas.MainActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

// the fragment initialization parameters
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BarcodeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BarcodeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var planElegido: Int = 0
    /**
     * Looked up in the host activity's layout, not in this fragment's inflated view, so the host
     * must contain R.id.btnPagar.
     */
    private lateinit var btnPagar: Button
    /**
     * Created anew in each onViewCreated and released in onDestroyView, so each player lives for
     * one view lifecycle.
     */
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
    /**
     * These string fields start empty and are filled in onCreateView; a key missing from
     * preferences leaves "" because that is the default passed to getString.
     */
    private var paramJlvbase64: String = ""
    private var paramComercio: String = ""
    private var paramNombre: String = ""
    private var paramToken: String = ""
    private var paramUrlQrcode: String = ""
    private var paramUrlProductos: String = ""
    private var paramImporte: String = ""

    private var btnCalcular: Button? = null

    /**
     * Copies the two arguments written by newInstance; with no arguments both stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The unchecked cast requires the host to be MainActivity; any other host throws
        // ClassCastException here.
        val parentActivity = context as MainActivity
        binding = ActivityMainBinding.inflate(layoutInflater)

        val root = inflater.inflate(R.layout.fragment_barcode, container, false)

        // Leo los datos del PREMIER desde SharedPreferences
        val prefs: SharedPreferences = requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)

        paramJlvbase64 = prefs.getString("PremierJlvbase64", "").toString()
        paramNombre = prefs.getString("PremierNombre", "").toString()
        paramToken = prefs.getString("token", "").toString()
        paramUrlQrcode = prefs.getString("UrlQrcode", "").toString()
        // Only this URL, the name and the jlv value are forwarded in the intent built in
        // onViewCreated.
        paramUrlProductos = prefs.getString("UrlProductos", "").toString()

        // Inflate the layout for this fragment
        return root
    }

    /**
     * Runs after onCreateView, so the preference fields already hold their stored values when the
     * click below reads them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parentActivity = context as MainActivity

        // Preparar sonido al hacer clic
        sonidoBoton = MediaPlayer.create(parentActivity, R.raw.botonclick)

        // Botón pagar
        btnPagar = parentActivity.findViewById(R.id.btnPagar)

        // NEW_TASK with CLEAR_TASK starts BarcodeActivity in a fresh task and finishes the
        // activities of the current one, including MainActivity.
        btnPagar.setOnClickListener {
            // Efecto de sonido
            sonidoBoton.start()
            // Construir intent hacia BarcodeActivity
            val intent = Intent(parentActivity, BarcodeActivity::class.java)

            // Iniciar en una tarea nueva, limpiando la anterior
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // The extra keys "names", "jlv" and "UrlProductos" must match the keys BarcodeActivity
            // reads.
            intent.putExtra("names", paramNombre)
            intent.putExtra("jlv", paramJlvbase64)
            intent.putExtra("UrlProductos", paramUrlProductos)
            // Iniciar actividad
            startActivity(intent)
        }

        // Simular clic desde parentActivity después de cargar el fragment
        btnPagar.performClick()
    }

    /**
     * Frees the MediaPlayer before the view goes away; onViewCreated creates a new one if the view
     * is rebuilt.
     */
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
         * @return A new instance of fragment BarcodeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BarcodeFragment().apply {
                // The Bundle survives fragment re-creation, so onCreate can read both values
                // again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
