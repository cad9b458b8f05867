package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/**
 * One line of a configuration's view, of kind [type].
 */
abstract class ConfigurationViewItem(
    /** Kind of the line. */
    val type: ConfigurationViewType,
) {
    /** Where a line is shown, which sets how its texts are written. */
    enum class Usage {
        /** An HTML recap: texts are HTML-escaped. */
        HTML,

        /** A plain text recap. */
        TEXT,
    }

    /** The price of the line written for [usage], empty when it has none. */
    abstract fun price(usage: Usage): String
}
