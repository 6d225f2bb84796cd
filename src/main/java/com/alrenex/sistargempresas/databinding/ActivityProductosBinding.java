/*
 * Binds the product screen's layout, whose root is a ScrollView, and exposes the printer name
 * view. bind finds that view or throws with its resource name. The inflate methods inflate the
 * layout and pass its root to bind.
 */
package com.alrenex.sistargempresas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alrenex.sistargempresas.R;

/**
 * Holds the views of R.layout.activity_productos that ProductosActivity reaches through the
 * binding: the name of the chosen printer.
 */
public final class ActivityProductosBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView deviceName2;

  private ActivityProductosBinding(@NonNull ScrollView rootView, @NonNull TextView deviceName2) {
    this.rootView = rootView;
    this.deviceName2 = deviceName2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent separately, and only when attachToParent is set, so the view
    // returned is always the layout root.
    View root = inflater.inflate(R.layout.activity_productos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductosBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.device_name2;
      TextView deviceName2 = ViewBindings.findChildViewById(rootView, id);
      if (deviceName2 == null) {
        break missingId;
      }

      // The root is cast without a check, so the layout root must be a ScrollView.
      return new ActivityProductosBinding((ScrollView) rootView, deviceName2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
