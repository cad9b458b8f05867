package com.talrerel.osmose.core.model.enums.application

/**
 * The shared directories of the device the application writes to.
 */
enum class ExternalDirectoryType {
    /** The downloads directory. */
    DOWNLOADS,
}
