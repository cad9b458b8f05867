/** Stand-in for AppCompat's ActionMode: only the members this app calls. */
package androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A contextual mode of the user interface (such as a selection bar). Whoever starts the mode
 * provides the implementation.
 */
public abstract class ActionMode {

    /** Sets the title shown by the mode. */
    public abstract void setTitle(CharSequence title);

    /** Ends the mode; the callback's {@link Callback#onDestroyActionMode} is then called. */
    public abstract void finish();

    /** Receives the events of an action mode. */
    public interface Callback {

        /** Called when the mode starts; return false to cancel it. */
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        /** Called to refresh the mode's menu; return true if it changed. */
        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        /** Called when a menu item of the mode is clicked; return true if handled. */
        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        /** Called when the mode ends. */
        void onDestroyActionMode(ActionMode mode);
    }
}
