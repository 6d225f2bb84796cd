/*
 * Gives typed access to the views of the activity_condiciones layout: two Buttons, three
 * CardViews, a WebView and the ConstraintLayout root, which is exposed both through getRoot and as
 * mainCondiciones. The inflate overloads create the tree and delegate to bind. bind resolves the
 * six children by ID in a fixed order and constructs the object only when all are found; otherwise
 * it throws, naming the first missing one.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityCondicionesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAceptarCondiciones;

  @NonNull
  public final Button btnCancelarCondiciones;

  @NonNull
  public final CardView cabeceraweb;

  @NonNull
  public final CardView cardWeb;

  @NonNull
  public final CardView cardfinal;

  @NonNull
  public final ConstraintLayout mainCondiciones;

  @NonNull
  public final WebView wevViewCondiciones;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityCondicionesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAceptarCondiciones, @NonNull Button btnCancelarCondiciones,
      @NonNull CardView cabeceraweb, @NonNull CardView cardWeb, @NonNull CardView cardfinal,
      @NonNull ConstraintLayout mainCondiciones, @NonNull WebView wevViewCondiciones) {
    this.rootView = rootView;
    this.btnAceptarCondiciones = btnAceptarCondiciones;
    this.btnCancelarCondiciones = btnCancelarCondiciones;
    this.cabeceraweb = cabeceraweb;
    this.cardWeb = cardWeb;
    this.cardfinal = cardfinal;
    this.mainCondiciones = mainCondiciones;
    this.wevViewCondiciones = wevViewCondiciones;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCondicionesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into LayoutParams, since
    // there is no parent to create them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCondicionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the return value the root view rather than parent. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_condiciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCondicionesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAceptarCondiciones;
      // findChildViewById returns null when no descendant has the ID. A view that has the ID but
      // is not a Button fails with ClassCastException at this assignment instead.
      Button btnAceptarCondiciones = ViewBindings.findChildViewById(rootView, id);
      if (btnAceptarCondiciones == null) {
        break missingId;
      }

      id = R.id.btnCancelarCondiciones;
      Button btnCancelarCondiciones = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarCondiciones == null) {
        break missingId;
      }

      id = R.id.cabeceraweb;
      CardView cabeceraweb = ViewBindings.findChildViewById(rootView, id);
      if (cabeceraweb == null) {
        break missingId;
      }

      id = R.id.cardWeb;
      CardView cardWeb = ViewBindings.findChildViewById(rootView, id);
      if (cardWeb == null) {
        break missingId;
      }

      id = R.id.cardfinal;
      CardView cardfinal = ViewBindings.findChildViewById(rootView, id);
      if (cardfinal == null) {
        break missingId;
      }

      // Placed between cardfinal and wevViewCondiciones, so a root that is not a ConstraintLayout
      // throws ClassCastException here only after the five earlier lookups succeed.
      ConstraintLayout mainCondiciones = (ConstraintLayout) rootView;

      id = R.id.wevViewCondiciones;
      WebView wevViewCondiciones = ViewBindings.findChildViewById(rootView, id);
      if (wevViewCondiciones == null) {
        break missingId;
      }

      return new ActivityCondicionesBinding((ConstraintLayout) rootView, btnAceptarCondiciones,
          btnCancelarCondiciones, cabeceraweb, cardWeb, cardfinal, mainCondiciones,
          wevViewCondiciones);
    }
    // id holds whichever lookup broke out. For example, it is
    // com.alrenex.sistargempresas:id/cardWeb if both cardWeb and wevViewCondiciones are absent,
    // since cardWeb is tried first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
