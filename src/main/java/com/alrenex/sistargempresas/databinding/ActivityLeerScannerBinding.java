/*
 * Gives typed access to the views of the activity_leer_scanner layout: a Button, four EditTexts,
 * six TextViews and the ConstraintLayout root, which is also held as main. The inflate overloads
 * create the tree and pass its root to bind, the single place instances are built. bind resolves
 * the eleven children by ID in a fixed order and calls the private constructor only when all are
 * present, so no public field of a returned instance is null. A missing child instead raises a
 * NullPointerException carrying that child's resource name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityLeerScannerBinding implements ViewBinding {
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

  @NonNull
  public final EditText lecturascanner;

  /**
   * Points at the root layout itself, because bind supplies the cast rootView for both this field
   * and rootView.
   */
  @NonNull
  public final ConstraintLayout main;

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

  @NonNull
  public final TextView titscanner;

  /**
   * Private, so every instance comes from bind with all references already resolved.
   */
  private ActivityLeerScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonprocesar, @NonNull EditText cantinventariada,
      @NonNull EditText contadordni, @NonNull EditText contadorinventario,
      @NonNull EditText lecturascanner, @NonNull ConstraintLayout main,
      @NonNull TextView resultTextView, @NonNull TextView titcantidad,
      @NonNull TextView titcontador, @NonNull TextView titdni, @NonNull TextView titinventario,
      @NonNull TextView titscanner) {
    this.rootView = rootView;
    this.buttonprocesar = buttonprocesar;
    this.cantinventariada = cantinventariada;
    this.contadordni = contadordni;
    this.contadorinventario = contadorinventario;
    this.lecturascanner = lecturascanner;
    this.main = main;
    this.resultTextView = resultTextView;
    this.titcantidad = titcantidad;
    this.titcontador = titcontador;
    this.titdni = titdni;
    this.titinventario = titinventario;
    this.titscanner = titscanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout as main.
    return rootView;
  }

  @NonNull
  public static ActivityLeerScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's layout_ attributes are not turned into LayoutParams and
    // the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeerScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes the return value the layout root rather than parent. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_leer_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeerScannerBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labelled block with id left at the ID that failed, skipping
    // the remaining lookups and the constructor.
    missingId: {
      id = R.id.buttonprocesar;
      Button buttonprocesar = ViewBindings.findChildViewById(rootView, id);
      if (buttonprocesar == null) {
        break missingId;
      }

      id = R.id.cantinventariada;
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

      id = R.id.lecturascanner;
      // A view with this ID that is not an EditText causes ClassCastException on this assignment
      // instead of the missing-view path.
      EditText lecturascanner = ViewBindings.findChildViewById(rootView, id);
      if (lecturascanner == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, once the first five
      // lookups have succeeded.
      ConstraintLayout main = (ConstraintLayout) rootView;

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

      id = R.id.titscanner;
      TextView titscanner = ViewBindings.findChildViewById(rootView, id);
      if (titscanner == null) {
        break missingId;
      }

      return new ActivityLeerScannerBinding((ConstraintLayout) rootView, buttonprocesar,
          cantinventariada, contadordni, contadorinventario, lecturascanner, main, resultTextView,
          titcantidad, titcontador, titdni, titinventario, titscanner);
    }
    // For example, with contadordni and titscanner both absent, contadordni is tried first, so the
    // message ends com.alrenex.sistargempresas:id/contadordni.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
