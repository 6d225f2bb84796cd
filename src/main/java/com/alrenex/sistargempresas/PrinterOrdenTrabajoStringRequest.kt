package com.alrenex.sistargempresas

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref
import java.util.Hashtable

internal class PrinterOrdenTrabajoStringRequest : StringRequest {
    /**
     * pid and pempresa are read only when Volley asks for getParams, so a caller can still change
     * their element after building the request and before it is sent.
     */
    private lateinit var pid: Ref.ObjectRef<String>
    private lateinit var pempresa: Ref.ObjectRef<String>
    constructor(pid: Ref.ObjectRef<String>, pempresa: Ref.ObjectRef<String>, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : super(
        Method.POST,
        "https://webservices.example/webservices/tablajsonencodeempresasnro.php",
        listener,  errorListener) {
        this.pid=pid
        this.pempresa=pempresa
    }


    /**Aqui mande la peticion con los parametros necesarios */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?>? {
        // Hashtable rejects null values, so a null element in either holder makes the put below
        // throw.
        val parametros: MutableMap<String, String?> = Hashtable<String, String?>()

        //Aqui se envian los parametros al servidor
        parametros["tabla"] = "empresas_tareas"
        // The server filters empresas_tareas by its id column using the value in pid.
        parametros["filtrocampo"] = "id"
        parametros["filtrovalor"] = pid.element
        parametros["empresa"] = pempresa.element
        return parametros
    }
}
