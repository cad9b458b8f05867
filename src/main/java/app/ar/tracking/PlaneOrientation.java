package app.ar.tracking;

/**
 * Plane's orientation.
 */
public enum PlaneOrientation {

    /**
     *  The surface orientation is unknown.
     *  Please see the corresponding documentation of each engine.
     */
    UNKOWN,

    /**
     * All plane surfaces facing the horizontal directions are
     * in this kind of group.
     */
    HORIZONTAL,

    /**
     * All plane surfaces parallel to the vertical directions are
     * in this kind of group.
     *
     */
    VERTICAL
}
