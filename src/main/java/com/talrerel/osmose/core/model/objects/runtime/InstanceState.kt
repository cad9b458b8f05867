package com.talrerel.osmose.core.model.objects.runtime

/**
 * How the shades put on a modifiable are shown: opaque or not, rotated or not.
 */
class InstanceState {
    /** Whether the shades are opaque. */
    var isOpaque: Boolean = false

    /** Whether the shades are rotated. */
    var isRotated: Boolean = false
}
