/*
 * Builds a Volley POST to a fixed web service for empresas_tareas rows whose id equals pid, scoped
 * to one company, and hands the raw reply string to the caller's listener.
 */
package com.alrenex.sistargempresas

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.Hashtable

internal class PrinterOrdenTrabajoStringRequest(
    private val pid: String,
    private val pempresa: String,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.POST, "https://webservices.example/webservices/tablajsonencodeempresasnro.php", listener, errorListener) {

    /**Aqui mande la peticion con los parametros necesarios */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?>? {
        // Volley reads this map when it builds the POST body and sends each pair form-encoded.
        val parametros: MutableMap<String, String?> = Hashtable<String, String?>()

        //Aqui se envian los parametros al servidor
        parametros["tabla"] = "empresas_tareas"
        parametros["filtrocampo"] = "id"
        // pid is compared against the id column named on the line above.
        parametros["filtrovalor"] = pid
        parametros["empresa"] = pempresa
        return parametros
    }
}
