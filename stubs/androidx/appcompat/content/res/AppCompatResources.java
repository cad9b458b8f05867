/** Stand-in for AppCompat's AppCompatResources: only the members this app calls, handed on to the Context. */
package androidx.appcompat.content.res;

import android.content.Context;
import android.content.res.ColorStateList;

/** Resource look-ups through the context's theme. */
public final class AppCompatResources {

    private AppCompatResources() {
    }

    /** The color state list (or plain color) with this id, resolved against the context's theme. */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getColorStateList(resId);
    }
}
