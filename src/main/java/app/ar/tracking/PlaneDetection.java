package app.ar.tracking;

/**
 * Supported scene understanding.
 */
public enum PlaneDetection {
    /**
     * All types of scene understanding are disabled.
     */
        PLANES_NONE,

    /**
     * The horizontal plane detection is enabled.
     */
        PLANES_HORIZONTAL,

    /**
     * The vertical plane detection is enabled.
     */
        PLANES_VERTICAL,

    /**
     * The horizontal and vertical plane detection is enabled.
     */
        PLANES_HORIZONTAL_AND_VERTICAL
}
