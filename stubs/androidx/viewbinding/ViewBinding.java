// Stand-in for androidx.databinding:viewbinding, which no registry serves (colorpickerview's
// bindings implement it).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
