/*
 * Forwards the user straight to InventarioActivity. onCreateView inflates the layout and copies
 * the name, jlv value, token and URLs from the "ALRENEX_EMPRESAS" shared preferences into fields.
 * onViewCreated then wires the host activity's pay button to play a click sound and start
 * InventarioActivity with the name, jlv and product URL as extras, and triggers that click at
 * once. The MediaPlayer created in onViewCreated is released in onDestroyView, so the two form a
 * pair for each view lifecycle. Both methods cast the context to MainActivity, so this fragment
 * only works inside that host.
 */
package com.alrenex.sistargempresas.ui.inventarioFragment

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.alrenex.sistargempresas.InventarioActivity
import com.alrenex.sistargempresas.MainActivity
import com.alrenex.sistargempresas.R
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class InventarioFragment : Fragment() {

    private var idQrcode: String = ""
    private var claveQrcode: String = ""
    private var vWebSitio: WebView? = null
    private var vImporte: EditText? = null
    private var tiCuotas: TextInputLayout? = null
    private var cbCuotas: AutoCompleteTextView? = null
    private var btnCalcular: Button? = null
    private var vListaCuotas: ListView? = null
    private var param1: String? = null
    private  var param2: String? = null
    private var paramJlvbase64: String = ""
    private var paramComercio: String = ""
    private var paramNombre: String = ""
    private var paramToken: String = ""
    private var paramUrlProductos: String = ""
    private  var binding: ActivityMainBinding? = null
    private var paramUrlQrcode: String = ""
    private var planElegido: Int = 0
    var arraycbCuotas: ArrayList<String> = ArrayList<String>()
    private var adapterCuotas: ArrayAdapter<String>? = null

    private lateinit var sonidoBoton: MediaPlayer
    private var btnVerificar: Button? = null
    private var btnQrcode: Button? = null
    private lateinit var btnPagar: Button
    private var paramImporte: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        val activity = context as MainActivity

        binding = ActivityMainBinding.inflate(layoutInflater)

        // Inflate your layout
        val vista = inflater.inflate(R.layout.fragment_inventario,container,false)

        // Get the SharedPreferences object
        val sharedPreferences = requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", Context.MODE_PRIVATE)

        // Read the values of the variables
        paramJlvbase64 = sharedPreferences.getString("PremierJlvbase64", "").toString()
        // A missing key gives "", so the extras sent later are never null, only possibly empty.
        paramNombre = sharedPreferences.getString("PremierNombre", "").toString()
        paramToken = sharedPreferences.getString("token", "").toString()
        paramUrlQrcode = sharedPreferences.getString("UrlQrcode", "").toString()
        paramUrlProductos = sharedPreferences.getString("UrlProductos", "").toString()

        return vista
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = context as MainActivity
        // A new player is created for each view and freed in onDestroyView, so every view gets its
        // own player.
        sonidoBoton = MediaPlayer.create(activity, R.raw.botonclick)

        // The button is looked up in the activity's view hierarchy, not in this fragment's layout,
        // so it must exist in MainActivity's layout or the lookup fails.
        btnPagar = activity.findViewById(R.id.btnPagar)
        btnPagar.setOnClickListener {
            sonidoBoton.start()
            val intent = Intent(activity, InventarioActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK finishes the current task, including MainActivity
            // and this fragment, so pressing back does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("names",paramNombre)
            intent.putExtra("jlv",paramJlvbase64)
            intent.putExtra("UrlProductos",paramUrlProductos)
            startActivity(intent);
        }
        // Call the button click listener
        btnPagar.performClick()
    }

    override fun onDestroyView() {
        // The player is released before the superclass call. Because sonidoBoton is lateinit and
        // only set in onViewCreated, this call assumes onViewCreated has already run.
        sonidoBoton.release()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            InventarioFragment().apply {
                // Storing the values in the arguments Bundle lets them survive fragment
                // recreation, and onCreate reads them back under the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
