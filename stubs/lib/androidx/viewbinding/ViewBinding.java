// Stand-in for androidx.viewbinding (ViewBinding), which Maven Central does not serve; written from
// the calls of the Pdf-Viewer library's generated bindings.
package androidx.viewbinding;

import android.view.View;

/** A generated binding of a layout: its root view. */
public interface ViewBinding {
    View getRoot();
}
