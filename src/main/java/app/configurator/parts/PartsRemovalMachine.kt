package app.configurator.parts

/** The states of the configurator's scene while products are loaded into it or removed from it. */
object PartsRemovalMachine {
    /** Whether the scene is loading its products or has loaded them. */
    enum class LoadState { IDLE, LOADING, LOADED }
}
