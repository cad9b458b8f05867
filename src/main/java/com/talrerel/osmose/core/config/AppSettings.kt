package com.talrerel.osmose.core.config

/** The application's settings. */
object AppSettings {

    private val cartSettings = CartSettings()

    /** The settings of the cart. */
    @JvmStatic
    fun cartSettings(): CartSettings = cartSettings

    /** The settings of the cart. */
    class CartSettings {
        /** Whether products can be added to the cart; they can unless it is turned off. */
        var enabled: Boolean = true

        /** Whether products can be added to the cart. */
        fun isEnabled(): Boolean = enabled
    }

    private val marker = MarkerSettings()

    /** The settings of the AR marker. */
    @JvmStatic
    fun marker(): MarkerSettings = marker

    /** The address of the AR marker to print. */
    @JvmStatic
    fun markerUrl(): String = marker.url

    /** The AR marker the user prints: where it is downloaded from, and that address as shown. */
    class MarkerSettings {
        /** The address the marker is downloaded from; none by default. */
        var url: String = ""

        /** The address as shown to the user. */
        var displayedMarkerUrl: String = ""
    }
}
