package com.talrerel.osmose.core.controller.listeners

/** Told of the configurator's global events: 3D mode, 3D view, closing. */
interface ConfiguratorGlobalListener {

    /** The 3D mode changed. */
    fun on3DmodeChanged()

    /** The 3D mode is displayed. */
    fun on3DmodeDisplayed()

    /** Pauses the 3D view. */
    fun pause3d()

    /** Resumes the 3D view. */
    fun resume3d()

    /** Closes the open submenus; true when one was. */
    fun closeConfiguratorSubmenus(): Boolean

    /** Closes the view shown over the configurator; true when one was. */
    fun closeConfiguratorTopView(): Boolean

    /** Whether the configurator may close now; false when it asks the user first. */
    fun authorizeActivityClosing(): Boolean

    /** The album changed. */
    fun updateAlbum()
}
