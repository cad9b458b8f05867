/** Stand-in for the 3D engine toolbox's ItemArray: a growable list of items. */
package lib.app.toolbox.base.collections;

import java.util.ArrayList;
import java.util.Collections;

/** A list of items, in insertion order. */
public class ItemArray<T> extends ArrayList<T> {
    public ItemArray(int capacity) {
        super(capacity);
    }

    /** Adds every item of [items]. */
    @SafeVarargs
    public final void addArray(T... items) {
        Collections.addAll(this, items);
    }
}
