// Stand-in for androidx.viewbinding (the Android Gradle plugin's view binding runtime, served only from
// Google's own Maven repository, not from Maven Central): the interface the app's binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  /** The outermost view of the bound layout. */
  @NonNull
  View getRoot();
}
