package app.configuration.chooser

open class ConfiguratorControllerExtension {
    /** The controller this extension works for; set by [bindWithController], cleared on reset. */
    internal var controller: ConfiguratorControllerImpl? = null

    /** Joins this extension to [controller], which hosts it. */
    open fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
    }

    /**
     * Returns null without running the block when no controller is attached.
     */
    internal fun <RETURN> controllerOp(block: ConfiguratorControllerImpl.() -> RETURN?): RETURN? {
        return controller?.run(block)
    }

    /**
     * Schedules the block through runOnUi. It does nothing if no controller is attached.
     */
    internal fun controllerUIOp(block: ConfiguratorControllerImpl.() -> Unit) {
        controllerOp { runOnUi { block() } }
    }
}
