package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/** Kind of a line of a configuration's view. */
enum class ConfigurationViewType {
    /** The configured furniture. */
    FURNITURE,

    /** An accessory displayed on the configuration. */
    ACCESSORY,

    /** A shade displayed on the configuration. */
    SHADE,
}
