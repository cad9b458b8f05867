package app.configurator.state

/** The keys of what the configurator saves with its screen's state. */
enum class SavedStateKey {
    /** Whether the dialogs are to be closed when the screen starts again. */
    DIALOG_CLOSE_ON_RESTART,

    /** The dialogs open. */
    DIALOG_OPENED,

    /** The 3D mode shown. */
    MODE_3D,

    /** Whether the multi-selection is on. */
    UI_MULTISELECTION_ENABLED,

    /** The toolbox open. */
    UI_TOOLBOX,

    /** Whether the points of configuration are shown. */
    UI_POIC_ENABLED,

    /** Whether the points of information are shown. */
    UI_POII_ENABLED,
}
