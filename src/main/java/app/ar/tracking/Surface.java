package app.ar.tracking;

/**
 * Kinds of surface. Only upward gravity-aligned surfaces are classed as ground.
 */
public enum Surface {
    /**
     * The surface orientation is unknown.
     */
    UNKOWN,

    /**
     * All gravity-aligned surfaces facing upwards are classified as {@link
     * #GROUND}.
     */
    GROUND
}
