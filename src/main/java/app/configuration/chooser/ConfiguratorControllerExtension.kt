package app.configuration.chooser

open class ConfiguratorControllerExtension {
    private var controller: ConfiguratorControllerImpl? = null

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
