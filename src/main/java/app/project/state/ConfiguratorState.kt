package app.project.state

/** The configurator's state as its parts (and the part chooser) are told of it. */
object ConfiguratorState {
    /** The steps of a part's loading or removal the configurator is told of. */
    enum class PartActions {
        /** The part's removal starts: what was cached for it is let go. */
        FINISH_CACHE_UNLOADING,

        /** The part is about to leave the scene. */
        WILL_REMOVE_FROM_3D,

        /** The part left the scene: it leaves its configuration. */
        REMOVED,
    }

    /** How far the loading of a chosen item into the scene went. */
    enum class ItemLoadingProgress { STARTED, LOADED, FAILED }
}
