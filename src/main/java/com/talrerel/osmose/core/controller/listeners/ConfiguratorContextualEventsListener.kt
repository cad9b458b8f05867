package com.talrerel.osmose.core.controller.listeners

/** Told of the changes of the configurator's context: AR, device, editor, user and tutorial. */
interface ConfiguratorContextualEventsListener {

    /** The AR session's state changed. */
    fun arStateChanged()

    /** The device's orientation changed. */
    fun deviceOrientationChanged()

    /** The distance from the AR marker changed. */
    fun distanceFromMarkerChanged()

    /** The drawing editor's state changed. */
    fun editorStateChanged()

    /** The user's context (login, rights) changed. */
    fun userContextChanged()

    /** The user tutorial's state changed. */
    fun userTutorialChanged()
}
