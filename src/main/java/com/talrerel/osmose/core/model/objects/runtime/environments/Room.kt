package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The 3D room of a project, built as a configuration.
 */
class Room {
    private var configuration: Configuration? = null

    /** True when the project has no room configuration. */
    val isEmpty: Boolean
        get() = configuration == null

    /** The configuration of the room, or null. */
    fun configuration(): Configuration? = configuration

    /** Sets the configuration of the room. */
    fun set(configuration: Configuration?) {
        this.configuration = configuration
    }

    /** Whether the room is shown in the scene. */
    var isVisible: Boolean = true
}
