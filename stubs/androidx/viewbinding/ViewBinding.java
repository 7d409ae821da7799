// Stand-in for androidx.databinding:viewbinding (Google's Maven only, not served here):
// the one interface PowerMenu's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
