/*
 * Builds a Volley POST to a fixed budget web service for empresas_tareas data, filtered by order
 * id and scoped to one company, and hands the raw reply string to the caller's listener.
 */
package com.alrenex.sistargempresas

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.Hashtable

internal class PrinterPresupuestoStringRequest(
    private val pid: String,
    private val pempresa: String,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Request.Method.POST, "https://webservices.example/webservices/tablajsonencodeempresasnropresupuesto.php", listener, errorListener) {

    /**Aqui mande la peticion con los parametros necesarios */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?>? {
        // Volley form-encodes these pairs into the POST body when it sends the request.
        val parametros: MutableMap<String, String?> = Hashtable<String, String?>()

        //Aqui se envian los parametros al servidor
        parametros["tabla"] = "empresas_tareas"
        // The filter column is table-qualified, so the server compares pid with the order_id of
        // sistemas_order_items rather than with a plain id column.
        parametros["filtrocampo"] = "sistemas_order_items.order_id"
        parametros["filtrovalor"] = pid
        parametros["empresa"] = pempresa
        return parametros
    }
}
