package app.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {
    /**
     * Unwraps the context until an Activity is found, or returns null when there is none.
     */
    public static Activity getActivity(Context context) {
        // A context that is not a ContextWrapper ends the loop, and so does a null base context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
