/** Stand-in for the 3D engine's Referencer: the scene objects that can be interacted with (picked, selected). */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The referenced objects. */
public final class Referencer {
    private static final Set<BasicObj> referenced = Collections.synchronizedSet(new LinkedHashSet<>());

    private Referencer() {
    }

    /** References [object]. */
    public static void set(BasicObj object) {
        referenced.add(object);
    }

    /** Unreferences [object]. */
    public static void unset(BasicObj object) {
        referenced.remove(object);
    }

    /** Whether [object] is referenced. */
    public static boolean isSet(BasicObj object) {
        return referenced.contains(object);
    }
}
