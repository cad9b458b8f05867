package com.talrerel.osmose.core.model.configuration

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Application-wide settings of the model, set once by the application at start-up.
 */
object ModelConfiguration {
    /**
     * When true, categories that have nothing below them (no furniture, no capture, in them or in
     * their children) are not listed.
     */
    @JvmStatic
    var areEmptyCategoriesHidden: Boolean = false

    /**
     * When true, an accessory loaded on a location may be matched approximately with the
     * accessories it replaces.
     */
    @JvmStatic
    var isApproximativeAccessoryMatchingEnabled: Boolean = false

    /**
     * When true, the application runs as the screenshot generator, which counts as a modeler
     * application.
     */
    @JvmStatic
    var isScreenshotGenerator: Boolean = false

    /** The text of [key], its first letter upper-cased, followed by a colon: "Quantity:". */
    @JvmStatic
    fun capitalizedWithColon(key: Strings): String =
        Model.instance().text(key).replaceFirstChar { it.uppercaseChar() } + ":"
}
