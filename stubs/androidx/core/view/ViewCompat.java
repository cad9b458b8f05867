/** Stand-in for AndroidX's ViewCompat: only the members this app calls, handed on to the platform's View. */
package androidx.core.view;

import android.view.View;

/** Static helpers over {@link View}. */
public final class ViewCompat {

    private ViewCompat() {
    }

    /** True once the view has been through at least one layout since it was last attached. */
    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
