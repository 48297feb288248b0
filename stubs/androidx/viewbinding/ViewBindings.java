// Stand-in for androidx.databinding:viewbinding, which no registry serves: colorpickerview's
// bindings look up their views with it.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public class ViewBindings {
    // Searches the root's children and their descendants, not the root itself.
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Non-ViewGroup root throws; the library returns null.
        ViewGroup root = (ViewGroup) rootView;
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i).findViewById(id);
            if (view != null) return (T) view;
        }
        return null;
    }
}
