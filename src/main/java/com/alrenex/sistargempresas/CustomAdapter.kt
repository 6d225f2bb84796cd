package com.alrenex.sistargempresas

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * One card per ClaseObjetos in dataSet; the item count is read from dataSet.size, so list changes
 * need a notify call on the adapter.
 */
class CustomAdapter(val contexto: Context, private val dataSet: ArrayList<ClaseObjetos>) : RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        //nóminas de los elementos de la card view
        val image : ImageView = itemView.findViewById(R.id.imagen_cardview)
        val titulo : TextView = itemView.findViewById(R.id.titulo_cardview)
        val precio : TextView = itemView.findViewById(R.id.precio_cardview)
        val codunico : TextView = itemView.findViewById(R.id.codunico_cardview)
        val codigo: TextView =itemView .findViewById(R.id.codigo_cardview)
        val colorproducto:TextView =itemView .findViewById(R.id.color_cardview )
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        /*aquí enlazas la vista root de la card view con el view holder*/
        val vista = LayoutInflater.from(viewGroup.context).inflate(R.layout.objetos_cardview,viewGroup, false)
        return ViewHolder(vista)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position : Int) {
        //definir qué se almacena en cada elemento
        val objetos : ClaseObjetos = dataSet[position]

        /*Glide permite cargar imágenes desde internet en el onBindViewHolder que es la que define los elementos de la card view*/
            val imagen = objetos.getImagen()
            // The same drawable is shown while loading and on failure, so a missing or broken
            // image still leaves a picture in the card.
            val options = RequestOptions()
                .placeholder(R.drawable.producto_0)
                .error(R.drawable.producto_0) // imagen mostrada también si falla la carga
            Glide.with(viewHolder.itemView.context)
                .load(imagen)
                .apply(options)
                .into(viewHolder.image)

            //pasa la información desde un objeto hacia la card view
            viewHolder.titulo.text = objetos.getTitulo()
            // No number formatting: a price of 1500 displays as "$1500".
            val precioTexto = "$" + objetos.getPrecio()
            viewHolder.precio.text = precioTexto
            viewHolder.codunico.setText("Cod.Unic.:" + objetos.getCodunico())
            viewHolder.codigo.setText("Codigo :" + objetos.getCodigo())
        viewHolder.colorproducto.setText( "Color: "+ objetos.getColorProducto())



            //define qué sucede cuando se presiona sobre el elemento cardview
            viewHolder.itemView.setOnClickListener {
                val intent = Intent(viewHolder.itemView.context, ProductosActivity::class.java)
                // Name and price are taken from the TextViews, so ProductosActivity receives the
                // price already prefixed with "$"; the other extras come straight from the object.
                intent.putExtra("nombre_producto", viewHolder.titulo.text)
                intent.putExtra("imagen", objetos.getImagen())
                intent.putExtra("precio", viewHolder.precio.text)
                intent.putExtra("descripcion",objetos.getDescripcion())
                intent.putExtra("codigo_producto",objetos.getCodigo())
                intent.putExtra("codigo_unico",objetos.getCodunico())
                intent.putExtra("color_producto",objetos.getColorProducto())

                intent.putExtra("motor",objetos.getMotor())
                intent.putExtra("chasis",objetos.getChasis())
                viewHolder.itemView.context.startActivity(intent)
            }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
