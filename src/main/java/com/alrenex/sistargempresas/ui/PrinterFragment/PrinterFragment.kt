/*
 * Acts as a pass-through screen that launches PrinterActivity as soon as its view exists.
 * onCreateView fills the param fields with the saved name, the jlv value and the QR-code URL from
 * the ALRENEX_EMPRESAS preferences. onViewCreated then wires the btnPagar listener, which sends
 * those fields as extras, and fires it at once, so onCreateView must run first. The click-sound
 * player lives from onViewCreated until onDestroyView.
 */
package com.alrenex.sistargempresas.ui.PrinterFragment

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
import com.alrenex.sistargempresas.PrinterActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [PrinterFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PrinterFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private var idQrcode: String       = ""
    private var claveQrcode: String    = ""
    private var paramJlvbase64: String = ""  //jlv
    private var paramComercio: String  = ""
    private var paramNombre: String    = ""
    private var paramToken : String    = ""
    private var paramUrlQrcode: String = ""
    private var paramImporte: String   = ""

    private lateinit var sonidoBoton: MediaPlayer
    private lateinit var binding: ActivityMainBinding
    private lateinit var vImporte: EditText
    private lateinit var btnCalcular: Button
    private var planElegido : Int=0
    private lateinit var cbCuotas:AutoCompleteTextView
    private lateinit var tiCuotas: TextInputLayout
    private lateinit var vListaCuotas: ListView
    private lateinit var btnVerificar: Button
    private lateinit var btnQrcode: Button
    private lateinit var btnPagar: Button
    private lateinit var vWebSitio: WebView
    private lateinit var adapterCuotas : ArrayAdapter<String>
    var arraycbCuotas= ArrayList<String>()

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
    ): View? {

        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val myActivity = context as MainActivity
        binding=ActivityMainBinding.inflate(layoutInflater)
        val myView:View=inflater.inflate(R.layout.fragment_printer, container, false)

        //Asigno propiedades
        val pref =  requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", 0)
        // The template turns the nullable String? result into a non-null String. A missing key
        // gives the "" default, so an unset preference becomes an empty extra rather than null.
        paramJlvbase64   = "${pref.getString("PremierJlvbase64", "")}"
        paramNombre      = "${pref.getString("PremierNombre", "")}"
        paramToken       = "${pref.getString("token", "")}"
        paramUrlQrcode   = "${pref.getString("UrlQrcode", "")}"

        return myView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myActivity = context as MainActivity

        sonidoBoton = MediaPlayer.create(myActivity, R.raw.botonclick)

        // The button is looked up in the activity's view hierarchy, not in this fragment's layout.
        // If the id is absent there, findViewById returns null and the cast to Button throws.
        btnPagar = myActivity.findViewById<View>(R.id.btnPagar) as Button
        btnPagar.setOnClickListener {
            sonidoBoton.start()
            val i= Intent(myActivity, PrinterActivity::class.java )
            // CLEAR_TASK combined with NEW_TASK starts PrinterActivity as the root of a fresh task
            // and finishes the current task's activities, so MainActivity and this fragment are
            // torn down and Back cannot return here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK )
            i.putExtra("names", paramNombre)
            i.putExtra("jlv", paramJlvbase64)
            i.putExtra("UrlQrcode", paramUrlQrcode)

            startActivity(i)
        }
        // Opens the printer screen right away
        btnPagar.performClick()
    }


    override fun onDestroyView() {
        // This frees the player created in onViewCreated; because each new view creates its own
        // player, every create is paired with one release.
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
         * @return A new instance of fragment PrinterFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PrinterFragment().apply {
                // The system restores these arguments when it recreates the fragment, and onCreate
                // reads them again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
