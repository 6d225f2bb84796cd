/*
 * Gives typed access to the views of the activity_inventario layout: two Buttons, two Spinners,
 * three TextViews and the ConstraintLayout root, also held as main. Either inflate overload builds
 * the tree and passes its root to bind, which resolves the seven children by ID in a fixed order.
 * It returns a fully populated instance or throws for the first view it cannot find, so no field
 * is null on a returned object.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityInventarioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonleeretiquetas;

  @NonNull
  public final Button buttonleerscanner;

  /**
   * Refers to the root itself, not a child, because bind casts rootView for both this field and
   * rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Spinner spinnerinventario;

  @NonNull
  public final Spinner spinnermodo;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView texttit;

  @NonNull
  public final TextView texttit2;

  /**
   * Private; bind calls it only after every lookup succeeds.
   */
  private ActivityInventarioBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonleeretiquetas, @NonNull Button buttonleerscanner,
      @NonNull ConstraintLayout main, @NonNull Spinner spinnerinventario,
      @NonNull Spinner spinnermodo, @NonNull TextView textView2, @NonNull TextView texttit,
      @NonNull TextView texttit2) {
    this.rootView = rootView;
    this.buttonleeretiquetas = buttonleeretiquetas;
    this.buttonleerscanner = buttonleerscanner;
    this.main = main;
    this.spinnerinventario = spinnerinventario;
    this.spinnermodo = spinnermodo;
    this.textView2 = textView2;
    this.texttit = texttit;
    this.texttit2 = texttit2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInventarioBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInventarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for LayoutParams but false for attaching, so the returned view is
    // the layout root. If attachToParent is true with a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_inventario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInventarioBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labelled block, leaving id at the failing ID for the
    // message below.
    missingId: {
      id = R.id.buttonleeretiquetas;
      Button buttonleeretiquetas = ViewBindings.findChildViewById(rootView, id);
      if (buttonleeretiquetas == null) {
        break missingId;
      }

      id = R.id.buttonleerscanner;
      Button buttonleerscanner = ViewBindings.findChildViewById(rootView, id);
      if (buttonleerscanner == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after both
      // Buttons were found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.spinnerinventario;
      // A view with this ID that is not a Spinner fails with ClassCastException on this assignment
      // rather than breaking out.
      Spinner spinnerinventario = ViewBindings.findChildViewById(rootView, id);
      if (spinnerinventario == null) {
        break missingId;
      }

      id = R.id.spinnermodo;
      Spinner spinnermodo = ViewBindings.findChildViewById(rootView, id);
      if (spinnermodo == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.texttit;
      TextView texttit = ViewBindings.findChildViewById(rootView, id);
      if (texttit == null) {
        break missingId;
      }

      id = R.id.texttit2;
      TextView texttit2 = ViewBindings.findChildViewById(rootView, id);
      if (texttit2 == null) {
        break missingId;
      }

      return new ActivityInventarioBinding((ConstraintLayout) rootView, buttonleeretiquetas,
          buttonleerscanner, main, spinnerinventario, spinnermodo, textView2, texttit, texttit2);
    }
    // For example, with only textView2 absent, the message reads Missing required view with ID:
    // com.alrenex.sistargempresas:id/textView2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
