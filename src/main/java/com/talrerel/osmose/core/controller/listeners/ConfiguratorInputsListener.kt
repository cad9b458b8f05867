package com.talrerel.osmose.core.controller.listeners

/**
 * Told of the configurator's inputs that the screen handles itself (menus, the cart and send
 * buttons, the white page's cancel).
 */
interface ConfiguratorInputsListener {

    /** The user acted on [input]. */
    fun onInput(input: Inputs)

    /** The user's inputs in the configurator: one per button, and the screen's own actions. */
    enum class Inputs {
        ADD_FURNITURE,
        ADD_TO_CART,
        BOOKMARKS,
        CAMERA_MODES,
        CONFIGURE_ACCESSORIES,
        CONFIGURE_SHADES,
        DATASHEET,
        DIMENSIONS,
        DIRECT_SEND_BUTTON_MAIN,
        DIRECT_SEND_BUTTON_SECONDARY,
        DRAWING_CLEAR,
        DRAWING_REDO,
        DRAWING_UNDO,
        MENU_CONFIGURATOR,
        MENU_END_ACTIONS,
        MENU_GENERAL,
        MULTI_SELECTION,
        NEXT_PRODUCT,
        POIC,
        POII,
        PREVIOUS_PRODUCT,
        PRICE_TOGGLE,
        PROJECT_CREATE_CAPTURE,
        PROJECT_CREATE_ROOM,
        PROJECT_EDIT,
        PROJECTS,
        REMOVE_FURNITURE,
        REPLACE_FURNITURE,
        RESET,
        SCREENSHOT,
        SWITCH_AR,
        SWITCH_MODE,
        THEMES,
        WEB,
        WHITEPAGE_CANCEL,
        WHITEPAGE_FINALIZE,
        WHITEPAGE_RETAKE_PHOTO,
        WHITEPAGE_TAKE_PHOTO,
    }
}
