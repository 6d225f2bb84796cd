package com.alrenex.sistargempresas

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref
import java.util.Hashtable

internal class PrinterPresupuestoStringRequest : StringRequest {
    /**
     * The holders are read when Volley calls getParams, not at construction, so element may be set
     * later, up to the moment the request is sent.
     */
    private lateinit var pid: Ref.ObjectRef<String>
    private lateinit var pempresa: Ref.ObjectRef<String>
    constructor(pid: Ref.ObjectRef<String>, pempresa: Ref.ObjectRef<String>, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : super(
        Request.Method.POST,
        "https://webservices.example/webservices/tablajsonencodeempresasnropresupuesto.php",
        listener,  errorListener) {
        this.pid=pid
        this.pempresa=pempresa
    }


    /**Aqui mande la peticion con los parametros necesarios */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?>? {
        // Hashtable rejects null values, so a null element in either holder throws here.
        val parametros: MutableMap<String, String?> = Hashtable<String, String?>()

        //Aqui se envian los parametros al servidor
        parametros["tabla"] = "empresas_tareas"
        // Same table as the work-order request, but the filter column is
        // sistemas_order_items.order_id, so pid must hold an order id.
        parametros["filtrocampo"] = "sistemas_order_items.order_id"
        parametros["filtrovalor"] = pid.element
        parametros["empresa"] = pempresa.element
        return parametros
    }
}
