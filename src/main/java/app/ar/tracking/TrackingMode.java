package app.ar.tracking;

/**
 * The tracking mode.
 */
public enum TrackingMode {
    /**
     * None of the tracking modes is used.
     */
    NONE,


	/**
	 * This mode activates the augmented scene for a flooring app
	 */
	FLOORING_APP
}
