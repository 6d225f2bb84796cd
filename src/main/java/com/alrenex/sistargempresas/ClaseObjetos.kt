/*
 * Holds the text fields of one product: image, title, price, description, codes, color, engine and
 * chassis. The values are fixed at construction and exposed only through getters.
 */
package com.alrenex.sistargempresas

/**
 * Parameter order differs from field order, so callers must pass the image first and the title
 * second.
 */
class ClaseObjetos(imagen: String, titulo: String, precio: String, descripcion: String, codigo: String, codunico: String , colorproducto : String, motorproducto : String, chasisproducto : String) {

    private val title = titulo
    private val image = imagen
    private val price = precio
    private val description = descripcion
    private val codprod = codigo
    private val codprodunico  = codunico
    private val colproducto = colorproducto
    private val motor = motorproducto
    private val chasis = chasisproducto


    /**
     * Each getter returns its stored value unchanged.
     */
    fun getTitulo ():String {return title}
    fun getPrecio ():String {return price}
    fun getDescripcion ():String {return description}
    fun getImagen():String {return image}
    fun getCodigo():String {return codprod}
    fun getCodunico():String {return codprodunico}
    fun getColorProducto ():String {return colproducto}
    fun getMotor ():String {return motor}
    fun getChasis ():String {return chasis}

}
