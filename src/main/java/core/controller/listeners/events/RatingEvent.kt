package core.controller.listeners.events

/** The user's acts that the analytics count towards the rating prompt's engagement. */
enum class RatingEvent {
    /** The configurator's top bar title was tapped. */
    PROJECT_TOP_LABEL,

    /** The configurator's top bar price was tapped. */
    PROJECT_TOP_PRICE,

    /** The configurator's banner recap was folded or unfolded. */
    BANNER_COLLAPSE,

    /** The user likes the app: the rating prompt asks for a rating. */
    RATING_TEST_ACCEPT,

    /** The user does not like the app: the rating prompt asks why. */
    RATING_TEST_DECLINE,

    /** The user answers the rating prompt later. */
    RATING_TEST_LATER,

    /** The user goes to rate the app in the store. */
    RATING_ACTION_ACCEPT,

    /** The user declines to rate the app. */
    RATING_ACTION_DECLINE,

    /** The user rates the app later. */
    RATING_ACTION_LATER,

    /** The unhappy user, having sent a cause, closes the prompt. */
    RATING_UNHAPPY_ACCEPT,

    /** The unhappy user closes the prompt without sending a cause. */
    RATING_UNHAPPY_DECLINE,

    /** The unhappy user sends a cause later. */
    RATING_UNHAPPY_LATER,

    // The user's acts in the app and the configurator: its buttons, screens and clicks.
    ADD_FURNITURE,
    BOOKMARKS,
    CART,
    CONFIGURE_ACCESSORIES,
    CONFIGURE_SHADES,
    DATASHEET,
    DIRECT_SEND,
    EMPTY_CLICK_BY_USER,
    EMPTY_CLICK_NOT_BY_USER,
    NEXT_PRODUCT,
    PHOTO,
    PREVIOUS_PRODUCT,
    PROJECT_SAVE,
    PROJECT_TOP_MULTISELECTION,
    POIC,
    POII,
    PRICE_TOGGLE,
    PROCESSING_STOPPED,
    PROJECT_CREATE,
    PROJECT_EDIT,
    REMOVE_FURNITURE,
    REPLACE_FURNITURE,
    RESET,
    SETTINGS,
    SWITCH_3D,
    THEMES,
    WEB,

    // The photo tools' steps: drawing, eraser, line editor, verticality and white page.
    DRAWING_BEGIN,
    DRAWING_CLEAR,
    DRAWING_REDO,
    DRAWING_UNDO,
    DRAWING_VALIDATE,
    ERASER_FIX_APPLY,
    ERASER_FIX_BEGIN,
    ERASER_FIX_CANCEL,
    ERASER_FIX_RESET,
    ERASER_FIX_VALIDATE,
    LINE_EDITOR_BEGIN,
    LINE_EDITOR_CLEAR,
    LINE_EDITOR_VALIDATE_RESULT,
    VERTICALITY_BEGIN,
    VERTICALITY_VALIDATE,
    WHITEPAGE_BEGIN,
    WHITEPAGE_CANCEL,
    WHITEPAGE_OPEN_CAMERA,
    WHITEPAGE_TAKE_PHOTO,
    WHITEPAGE_VALIDATE,

    // The tools panel's opening, reports, exports and screenshots.
    RALRALIX_TOOLS_OPENING,
    RALRALIX_FROM_FILE,
    RALRALIX_REPORT_DIMENSION_CHECKER_ALL,
    RALRALIX_REPORT_ECOLIX_ALL,
    RALRALIX_REPORT_POSSIBILITIES_ALL,
    RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED,
    RALRALIX_REPORT_POSSIBILITIES_CURRENT,
    RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED,
    RALRALIX_EXPORT_MODELS_CURRENT,
    RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT,
    RALRALIX_EXPORT_MODELS_ALL,
    RALRALIX_EXPORT_MODELS_1_LEVEL_ALL,
    RALRALIX_EXPORT_JSON_CURRENT,
    RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL,
    RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT,
    RALRALIX_SCREENSHOTS_ACCESSORIES_ALL,
    RALRALIX_SCREENSHOTS_ACCESSORIES_CURRENT,
    RALRALIX_SCREENSHOTS_POSSIBILITIES_ALL,
    RALRALIX_SCREENSHOTS_POSSIBILITIES_CURRENT,
    RALRALIX_SCREENSHOTS_FURNITURES_ALL,
    RALRALIX_SCREENSHOTS_FURNITURE_CURRENT,
    RALRALIX_SCREENSHOTS_THEMES_CURRENT,
    RALRALIX_SCREENSHOTS_THEMES_ALL,
    RALRALIX_EXPORT_ACCESSORIES_ALL,
    RALRALIX_EXPORT_MODELS_POSSIBILITIES_ALL,
    RALRALIX_EXPORT_MODELS_POSSIBILITIES_CURRENT,
    RALRALIX_EXPORT_ACCESSORIES_CURRENT,
}
