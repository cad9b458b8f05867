package app.configuration.chooser

import app.configurator.parts.DialogManager

/** The overlay shown over the configurator while a screenshot is taken: the screenshot dialog of [dialogs]. */
class ScreenshotOverlay(private val dialogs: DialogManager) {

    /** Shows the overlay. */
    fun show() {
        dialogs.displayScreenshotDialog()
    }

    /** Hides the overlay. */
    fun hide() {
        dialogs.closeDialog(DialogManager.DialogType.SCREENSHOT)
    }
}
