/*
 * Shows a start page in a WebView whose address and query values come from the "ALRENEX_EMPRESAS"
 * shared preferences. Factory arguments reach onCreate through the fragment's Bundle. onCreateView
 * reads the stored base URL, name and jlv value, configures the WebView and loads the base URL
 * with those values and a random number appended as query parameters.
 */
package com.alrenex.sistargempresas.ui.inicioFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.alrenex.sistargempresas.R
import java.net.URLEncoder

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class InicioFragment : Fragment() {

    private lateinit var vWebSitio: WebView
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Public, and overwritten on every onCreateView with the stored "UrlInicio" value; it becomes
     * "" when that key is missing.
     */
    var inUrlInicio: String = ""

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
    ): View {
        // Inflate your layout
        val vista = inflater.inflate(R.layout.fragment_inicio,container,false)
        // Get the SharedPreferences object
        val sharedPreferences = requireContext().applicationContext.getSharedPreferences("ALRENEX_EMPRESAS", android.content.Context.MODE_PRIVATE)
        // Read the values of the variables
        val jlv: String = sharedPreferences.getString("PremierJlvbase64", "").toString()
        // Passing "" as the default means a missing key yields an empty string rather than null,
        // so the query parameters are always present even if blank.
        val nombre: String = sharedPreferences.getString("PremierNombre", "").toString()
        inUrlInicio = sharedPreferences.getString("UrlInicio", "").toString()

        vWebSitio = vista.findViewById(R.id.websitio)

        vWebSitio.webChromeClient = object : WebChromeClient() {}
        // Returning false lets this WebView load each clicked link itself instead of handing it to
        // another app.
        vWebSitio.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Keep navigation inside this WebView
                return false
            }
        }
        // A new value from 1 to 10,000,000 is drawn each time the view is created, so two loads of
        // the same page normally get different URLs, for example tmpvaljlv=4821 and then
        // tmpvaljlv=903117.
        val tmpValorAl_jlv = (1..10000000).random()
        vWebSitio.settings.javaScriptEnabled = true
        vWebSitio.settings.javaScriptCanOpenWindowsAutomatically = false
        // Only the name and jlv values are form-encoded, so "Ana López" becomes "Ana+L%C3%B3pez".
        // The base URL is used exactly as stored, so an empty UrlInicio produces a URL that starts
        // with "?".
        vWebSitio.loadUrl("$inUrlInicio?version=3.0&names=${URLEncoder.encode(nombre, "UTF-8")}&jlv=${URLEncoder.encode(jlv, "UTF-8")}&tmpvaljlv=$tmpValorAl_jlv")
        return vista
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment InicioFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            InicioFragment().apply {
                // Putting the values in the arguments Bundle rather than in fields lets them
                // survive when the system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
