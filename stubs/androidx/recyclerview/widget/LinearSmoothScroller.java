/**
 * Stand-in for AndroidX's LinearSmoothScroller: a smooth scroll to a target position whose end
 * place follows the snap preferences. Only the members this app uses.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    /** The target's start is aligned with the start of the list. */
    public static final int SNAP_TO_START = RecyclerView.SNAP_START;
    /** The target's end is aligned with the end of the list. */
    public static final int SNAP_TO_END = RecyclerView.SNAP_END;
    /** The list scrolls the least distance that makes the target fully visible. */
    public static final int SNAP_TO_ANY = RecyclerView.SNAP_ANY;

    /** Creates a smooth scroller; the context is not needed by this stand-in. */
    public LinearSmoothScroller(Context context) {
    }

    /** Where the target ends up in a vertical list; SNAP_TO_ANY unless overridden. */
    protected int getVerticalSnapPreference() {
        return SNAP_TO_ANY;
    }

    /** Where the target ends up in a horizontal list; SNAP_TO_ANY unless overridden. */
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_ANY;
    }

    @Override
    int snapPreference(boolean vertical) {
        return vertical ? getVerticalSnapPreference() : getHorizontalSnapPreference();
    }
}
