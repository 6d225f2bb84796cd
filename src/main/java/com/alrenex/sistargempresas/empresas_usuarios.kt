package com.alrenex.sistargempresas

/**
 * A row of the server's empresas_usuarios table: a user's key for a company and the company's pages.
 */
data class empresas_usuarios(
    val dni: String,
    val empresa: String,
    val clave: String,
    val url_inicio: String,
    val url_menu: String,
    val url_qrcode: String,
    val url_productos: String
)
