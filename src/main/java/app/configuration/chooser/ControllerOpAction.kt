package app.configuration.chooser

/**
 * Clears the event handler of the given [AppContext].
 */
val ControllerOpAction: (AppContext) -> Unit = {

    it.eventHandler.clear()
}
