package com.zenlerix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class FindActivityForContextHelper {

    /**
     * The activity behind a context, unwrapping context wrappers (e.g. a dialog's themed
     * context); null when there is none, as for the application context.
     */
    public static Activity getActivity(Context context) {
        // Walks from wrapper to base context until an activity turns up or the context is no
        // longer a wrapper.
        while (context instanceof ContextWrapper) {
            // An activity is itself a ContextWrapper, so it is checked before unwrapping further.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
