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
}
