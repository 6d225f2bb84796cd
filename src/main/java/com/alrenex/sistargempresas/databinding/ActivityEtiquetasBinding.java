/*
 * Gives typed access to the views of the activity_etiquetas layout: a Button, an EditText, an
 * ImageView, two TextViews and the ConstraintLayout root, also exposed as main. Inflation goes
 * through inflate into bind, which looks the children up one by one and returns an instance only
 * when all five exist. A missing one ends in a NullPointerException carrying its resource name.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityEtiquetasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button boton;

  @NonNull
  public final EditText buscarproducto;

  @NonNull
  public final ImageView imagenimpresora;

  /**
   * Same object as rootView; both come from casting the view passed to bind.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView titbuscar;

  @NonNull
  public final TextView titulo;

  private ActivityEtiquetasBinding(@NonNull ConstraintLayout rootView, @NonNull Button boton,
      @NonNull EditText buscarproducto, @NonNull ImageView imagenimpresora,
      @NonNull ConstraintLayout main, @NonNull TextView titbuscar, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.boton = boton;
    this.buscarproducto = buscarproducto;
    this.imagenimpresora = imagenimpresora;
    this.main = main;
    this.titbuscar = titbuscar;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEtiquetasBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the result is not placed in any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEtiquetasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, which bind needs. When attachToParent
    // is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_etiquetas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEtiquetasBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block, skipping construction, with id left at
    // the ID that was not found.
    missingId: {
      id = R.id.boton;
      Button boton = ViewBindings.findChildViewById(rootView, id);
      if (boton == null) {
        break missingId;
      }

      id = R.id.buscarproducto;
      EditText buscarproducto = ViewBindings.findChildViewById(rootView, id);
      if (buscarproducto == null) {
        break missingId;
      }

      id = R.id.imagenimpresora;
      ImageView imagenimpresora = ViewBindings.findChildViewById(rootView, id);
      if (imagenimpresora == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout, after boton,
      // buscarproducto and imagenimpresora were already found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.titbuscar;
      TextView titbuscar = ViewBindings.findChildViewById(rootView, id);
      if (titbuscar == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new ActivityEtiquetasBinding((ConstraintLayout) rootView, boton, buscarproducto,
          imagenimpresora, main, titbuscar, titulo);
    }
    // For example, if titbuscar and titulo are both absent, titbuscar is tried first, so the
    // message ends with com.alrenex.sistargempresas:id/titbuscar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
