/*
 * Opens the QR code screen instead of showing content of its own. onCreateView inflates
 * fragment_asistencia and loads saved company values from the "ALRENEX_EMPRESAS" preferences.
 * onViewCreated then attaches a listener to a button from the host MainActivity that starts
 * QrcodeActivity with those values, and triggers it right away. Unlike ActividadesFragment, it
 * sends no fixed Qrcode extra. The click-sound player is created with the view and released when
 * the view is destroyed.
 */
package com.alrenex.sistargempresas.ui.AsistenciaFragment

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
import com.alrenex.sistargempresas.QrcodeActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

/**
 * Keys that newInstance uses to write the two strings into the arguments and that onCreate uses to
 * read them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AsistenciaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AsistenciaFragment : Fragment() {

    /**
     * Filled only from the arguments in onCreate, and null if the fragment was built without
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
        // Casting the context means this fragment works only inside MainActivity; another host
        // makes the cast throw.
        val contextThis = context as MainActivity
        binding = ActivityMainBinding.inflate(layoutInflater)
        // The fragment's view is this layout; binding's root is not returned.
        var vW= inflater.inflate(R.layout.fragment_asistencia, container,false)
        // recibo
        val sharedPref = requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)
        // The template makes each nullable result a String, and a missing key yields "". The keys
        // must match what was saved in "ALRENEX_EMPRESAS".
        paramJlvbase64 =  "${ sharedPref.getString("PremierJlvbase64", "")}"
        paramNombre =  "${ sharedPref.getString("PremierNombre", "")}"
        paramToken =  "${ sharedPref.getString("token", "")}"
        paramUrlQrcode =  "${ sharedPref.getString("UrlQrcode", "")}"
        return vW


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contextThis = context as MainActivity
        // Each view gets its own player, which onDestroyView releases, so recreating the view
        // creates and frees one player per cycle.
        sonidoBoton = MediaPlayer.create(contextThis, R.raw.botonclick)
        // The lookup goes through the activity, not the fragment's own view, so MainActivity's
        // layout must hold R.id.btnPagar at this point.
        btnPagar = contextThis.findViewById<Button>(R.id.btnPagar)
        btnPagar.setOnClickListener {
            sonidoBoton.start()
            val intent = Intent(contextThis, QrcodeActivity::class.java).apply {
                // Together these flags clear the current task, MainActivity included, and start
                // QrcodeActivity as the root of a new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Each extra is "" when onCreateView found no saved value for its key.
                putExtra("names", paramNombre)
                putExtra("jlv", paramJlvbase64)
                putExtra("UrlQrcode", paramUrlQrcode)
            }
            startActivity(intent)

        }
        // The programmatic click starts QrcodeActivity and plays the sound as soon as the view is
        // ready, with no user tap.
        btnPagar.performClick()

    }

    override fun onDestroyView() {
        // Releases the player created in onViewCreated, and does so before the superclass finishes
        // destroying the view.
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
         * @return A new instance of fragment AsistenciaFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AsistenciaFragment().apply {
                // The Bundle is attached before the fragment is added, so onCreate sees it and it
                // survives recreation.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
