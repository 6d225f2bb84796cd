/*
 * Gives typed access to the views of the activity_barcode layout: a Button, a camera PreviewView,
 * a TextView and the ConstraintLayout root. Both inflate overloads build the view tree and pass it
 * to bind. bind finds each child by ID and either returns a populated instance or throws, so every
 * public field is non-null once an instance exists.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

public final class ActivityBarcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnProcesar;

  /**
   * Refers to the root itself, the same object as rootView, because bind passes the cast root for
   * both.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView resultTextView;

  private ActivityBarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnProcesar,
      @NonNull ConstraintLayout main, @NonNull PreviewView previewView,
      @NonNull TextView resultTextView) {
    this.rootView = rootView;
    this.btnProcesar = btnProcesar;
    this.main = main;
    this.previewView = previewView;
    this.resultTextView = resultTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater turn the root's layout attributes into LayoutParams, while
    // false keeps the returned view the layout root itself. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the ID just tried,
    // so the exception below names the first absent view in lookup order.
    missingId: {
      id = R.id.btnProcesar;
      Button btnProcesar = ViewBindings.findChildViewById(rootView, id);
      if (btnProcesar == null) {
        break missingId;
      }

      // Throws ClassCastException, not the missing-view error, if the layout root is not a
      // ConstraintLayout.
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

      return new ActivityBarcodeBinding((ConstraintLayout) rootView, btnProcesar, main,
          previewView, resultTextView);
    }
    // getResourceName gives a package:type/entry name, for example
    // com.alrenex.sistargempresas:id/previewView when only the preview is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
