/*
 * Acts as a launcher screen rather than showing content of its own. onCreateView inflates
 * fragment_actividades and copies saved company values from the "ALRENEX_EMPRESAS" preferences
 * into fields. onViewCreated then wires a button from the host MainActivity to open
 * WebViewActividades with those values and clicks it at once, so showing the fragment starts that
 * activity. A click-sound player lives from onViewCreated until onDestroyView releases it.
 */
package com.alrenex.sistargempresas.ui.ActividadesFragment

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
import com.alrenex.sistargempresas.MainActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.WebViewActividades
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ActividadesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ActividadesFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments, and stays null when the fragment was made without
     * newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var binding: ActivityMainBinding
    private var vListaCuotas: ListView? = null
    private var vWebSitio : WebView? = null
    private lateinit var btnQrcode: Button
    private lateinit var btnVerificar: Button
    private lateinit var btnCalcular: Button
    private lateinit var btnPagar: Button
    private var vImporte: EditText?  =  null
    private var planElegido = 0
    private var idQrcode = ""
    private var claveQrcode = ""
    private var paramJlvbase64=""
    private var paramComercio=""
    private var paramNombre=""
    private var paramToken=""
    private var paramUrlQrcode=""
    private var paramImporte=""
    private lateinit var sonidoBoton: MediaPlayer

    private var cbCuotas : AutoCompleteTextView? = null
    var arraycbCuotas = ArrayList<String>()
    private var adapterCuotas: ArrayAdapter<String>? = null
    private var tiCuotas : TextInputLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast requires that MainActivity hosts the fragment; any other host throws
        // ClassCastException.
        val contextThis = context as MainActivity
        binding = ActivityMainBinding.inflate(layoutInflater)
        // This inflated layout, not binding's root, is what the fragment returns as its view.
        var vW= inflater.inflate(R.layout.fragment_actividades, container,false)
        // recibo
        val sharedPref = requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        // The template turns getString's nullable result into a plain String, and a missing key
        // gives "". These keys must match the ones the writer of "ALRENEX_EMPRESAS" uses.
        paramJlvbase64 =  "${ sharedPref.getString("PremierJlvbase64", "")}"
        paramNombre =  "${ sharedPref.getString("PremierNombre", "")}"
        paramToken =  "${ sharedPref.getString("token", "")}"
        paramUrlQrcode =  "${ sharedPref.getString("UrlQrcode", "")}"
        return vW


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contextThis = context as MainActivity
        // One player is created per view and released in onDestroyView, so the two calls stay
        // paired even when the view is recreated.
        sonidoBoton = MediaPlayer.create(contextThis, R.raw.botonclick)
        // The button is looked up in the activity's hierarchy, not in the fragment's view, so
        // R.id.btnPagar must be present in MainActivity's current layout.
        btnPagar = contextThis.findViewById<Button>(R.id.btnPagar)
        btnPagar.setOnClickListener {
            sonidoBoton.start()
            val intent = Intent(contextThis, WebViewActividades::class.java).apply {
                // NEW_TASK with CLEAR_TASK clears the existing task, MainActivity included, so the
                // launched activity becomes the root of a fresh task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // These values come from onCreateView, so each one is "" when its preference key
                // was never saved.
                putExtra("names", paramNombre)
                putExtra("jlv", paramJlvbase64)
                putExtra("UrlQrcode", paramUrlQrcode)
                // A fixed value sent only from this screen; AsistenciaFragment sends no Qrcode
                // extra.
                putExtra("Qrcode", "{id=id=ACTIVIDADES;empresa.example}")
            }
            startActivity(intent)

        }
        // Firing the listener right after wiring it launches the activity, with the click sound,
        // as soon as the view exists.
        btnPagar.performClick()

    }

    override fun onDestroyView() {
        // Frees the player made in onViewCreated before the view is torn down.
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
         * @return A new instance of fragment ActividadesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ActividadesFragment().apply {
                // The arguments are set before the fragment is attached, so onCreate can read
                // them, and the framework keeps them across recreation.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
