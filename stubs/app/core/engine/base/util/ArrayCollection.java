/** Stand-in for the 3D engine's ArrayCollection: a collection over an array list, with an initial capacity. */
package app.core.engine.base.util;

import java.util.ArrayList;

/** A collection kept in insertion order. */
public class ArrayCollection<T> extends ArrayList<T> {
    /** An empty collection with room for [capacity] items. */
    public ArrayCollection(int capacity) {
        super(capacity);
    }
}
