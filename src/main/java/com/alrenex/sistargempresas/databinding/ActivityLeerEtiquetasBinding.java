/*
 * Gives typed access to the views of the activity_leer_etiquetas layout: a Button, three
 * EditTexts, a camera PreviewView, five TextViews and the ConstraintLayout root, also held as
 * main. The inflate overloads build the tree and hand its root to bind, which resolves the ten
 * children by ID in a fixed order. The private constructor is called only when all ten are found,
 * so each public field is non-null on any returned instance. Otherwise bind throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityLeerEtiquetasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonprocesar;

  @NonNull
  public final EditText cantinventariada;

  @NonNull
  public final EditText contadordni;

  @NonNull
  public final EditText contadorinventario;

  /**
   * Same object as rootView, not a child view.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView resultTextView;

  @NonNull
  public final TextView titcantidad;

  @NonNull
  public final TextView titcontador;

  @NonNull
  public final TextView titdni;

  @NonNull
  public final TextView titinventario;

  /**
   * Private; reached only from bind once all ten lookups have returned non-null views.
   */
  private ActivityLeerEtiquetasBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonprocesar, @NonNull EditText cantinventariada,
      @NonNull EditText contadordni, @NonNull EditText contadorinventario,
      @NonNull ConstraintLayout main, @NonNull PreviewView previewView,
      @NonNull TextView resultTextView, @NonNull TextView titcantidad,
      @NonNull TextView titcontador, @NonNull TextView titdni, @NonNull TextView titinventario) {
    this.rootView = rootView;
    this.buttonprocesar = buttonprocesar;
    this.cantinventariada = cantinventariada;
    this.contadordni = contadordni;
    this.contadorinventario = contadorinventario;
    this.main = main;
    this.previewView = previewView;
    this.resultTextView = resultTextView;
    this.titcantidad = titcantidad;
    this.titcontador = titcontador;
    this.titdni = titdni;
    this.titinventario = titinventario;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLeerEtiquetasBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not turned into LayoutParams
    // and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeerEtiquetasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated root, and attaching is done on the next line
    // instead. There, a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_leer_etiquetas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeerEtiquetasBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block with id still set to that lookup's ID,
    // skipping the constructor.
    missingId: {
      id = R.id.buttonprocesar;
      Button buttonprocesar = ViewBindings.findChildViewById(rootView, id);
      if (buttonprocesar == null) {
        break missingId;
      }

      id = R.id.cantinventariada;
      // findChildViewById is generic, so a view that has this ID but is not an EditText fails with
      // ClassCastException here rather than taking the missing-view path.
      EditText cantinventariada = ViewBindings.findChildViewById(rootView, id);
      if (cantinventariada == null) {
        break missingId;
      }

      id = R.id.contadordni;
      EditText contadordni = ViewBindings.findChildViewById(rootView, id);
      if (contadordni == null) {
        break missingId;
      }

      id = R.id.contadorinventario;
      EditText contadorinventario = ViewBindings.findChildViewById(rootView, id);
      if (contadorinventario == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast, after the
      // first four lookups have succeeded.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.resultTextView;
      TextView resultTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultTextView == null) {
        break missingId;
      }

      id = R.id.titcantidad;
      TextView titcantidad = ViewBindings.findChildViewById(rootView, id);
      if (titcantidad == null) {
        break missingId;
      }

      id = R.id.titcontador;
      TextView titcontador = ViewBindings.findChildViewById(rootView, id);
      if (titcontador == null) {
        break missingId;
      }

      id = R.id.titdni;
      TextView titdni = ViewBindings.findChildViewById(rootView, id);
      if (titdni == null) {
        break missingId;
      }

      id = R.id.titinventario;
      TextView titinventario = ViewBindings.findChildViewById(rootView, id);
      if (titinventario == null) {
        break missingId;
      }

      return new ActivityLeerEtiquetasBinding((ConstraintLayout) rootView, buttonprocesar,
          cantinventariada, contadordni, contadorinventario, main, previewView, resultTextView,
          titcantidad, titcontador, titdni, titinventario);
    }
    // For example, if both titdni and titinventario are absent, titdni is tried first, so the
    // message names com.alrenex.sistargempresas:id/titdni.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
