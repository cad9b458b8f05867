/*
 * Tracks which configurator dialogs are shown and how many times each has been requested, and
 * shows and hides them through the analytics tracker held by AppContextHolder. displayDialog
 * raises a per-type open count. It shows a dialog only on the first request for that type, and
 * first sends one close request to every other shown dialog. closeDialog and closeDialogExcept
 * lower the count through shouldClose and hide a dialog only when its last opening is consumed.
 * Before started is true, close requests only set closeOnRestart. saveState exposes the open set
 * and that flag so they can be restored.
 */
package app.configurator.parts

import app.configuration.chooser.AppContext
import app.configuration.chooser.ConfiguratorControllerExtension
import app.configurator.state.SavedStateKey
import app.analytics.events.AppContextHolder
import core.tools.interfaces.Action0
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

class DialogManager : ConfiguratorControllerExtension() {
    /**
     * Set elsewhere; while it is false, close requests only record closeOnRestart.
     */
    internal var started = false
    private var closeOnRestart = false
    /**
     * Dialog types currently shown. A skip-list set of enums keeps them in declaration order and
     * allows removal while it is being iterated, which closeDialogExcept does.
     */
    private val dialogs = ConcurrentSkipListSet<DialogType>()
    /**
     * Per-type count of display requests not yet matched by a close. For example, two
     * displayDialog(SAVING) calls store 2, so the first close keeps the dialog up.
     */
    private val openingStack = ConcurrentHashMap<DialogType, Int>()
    /**
     * Chooses between LOADING_WITH_AR_HELP and LOADING in displayLoadingDialog.
     */
    private var arFirstLaunch = true
    private val dialogsLock = Any()

    internal fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        outState[SavedStateKey.DIALOG_CLOSE_ON_RESTART] = closeOnRestart
        outState[SavedStateKey.DIALOG_OPENED] = dialogs
    }


    internal fun displayCaptureDialog() {
        displayDialog(
            DialogType.CAPTURE,
            null
        )
    }

    // One-shot dialogs: the opening count is released right after showing.
    fun displayMaximumConfigDialog() {
        displayDialog(
            DialogType.MAXIMUM_CONFIG_REACHED,
            null
        )
        shouldClose(DialogType.MAXIMUM_CONFIG_REACHED)
    }

    fun displayPriceDetailsDialog() {
        displayDialog(
            DialogType.PRICE_DETAILS,
            null
        )
        shouldClose(DialogType.PRICE_DETAILS)
    }

    fun displayProjectNeedsCreation() {
        displayDialog(
            DialogType.PROJECT_NEEDS_CREATION,
            null
        )
        shouldClose(DialogType.PROJECT_NEEDS_CREATION)
    }

    fun displayProjectNeedsSaving() {
        displayDialog(
            DialogType.PROJECT_NEEDS_SAVING,
            null
        )
        shouldClose(DialogType.PROJECT_NEEDS_SAVING)
    }

    fun displayProjectSaved() {
        displayDialog(
            DialogType.PROJECT_SAVED,
            null
        )
        shouldClose(DialogType.PROJECT_SAVED)
    }

    internal fun displaySavingDialog() {
        displayDialog(
            DialogType.SAVING,
            null
        )
    }

    fun displayScreenshotDialog() {
        displayDialog(
            DialogType.SCREENSHOT,
            null
        )
    }

    internal fun displayWhitepagePhotoDialog() {
        displayDialog(
            DialogType.WHITE_PAGE_PHOTO,
            null
        )
    }

    val is3DLoaded: Boolean
        get() {
                // Falls back to false when controllerOp yields null.
                return controllerOp(ModelLoadedPredicate) ?: false
        }


    fun isDisplayed(): Boolean {
        return !dialogs.isEmpty()
    }

    /**
     * Clears the tracked dialogs and counts and detaches the controller; it does not ask the
     * tracker to hide anything.
     */
    open fun reset() {
        dialogs.clear()
        openingStack.clear()
        arFirstLaunch = true
        closeOnRestart = false
        controller = null
    }

    /**
     * If the AR help dialog is shown, it closes only when the tracker allows it, and plain LOADING
     * is left alone; otherwise LOADING gets one close request.
     */
    fun setLoadingFinished() {
        if (dialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
            if (AppContextHolder.AnalyticsTracker.get().canCloseArHelp()) {
                closeDialog(DialogType.LOADING_WITH_AR_HELP)
            }
        } else {
            closeDialog(DialogType.LOADING)
        }
    }

    fun closeDialogExcept(dialogType: DialogType) {
        if (started) {
            synchronized(dialogsLock) {
                // Each other shown type gets one close request and is removed only if that was its
                // last opening. A type opened twice stays up, with its count lowered to 1.
                for (_dialogType in dialogs) {
                    if (_dialogType != dialogType) {
                        if (shouldClose(_dialogType)) {
                            removeDialog(_dialogType)
                        }
                    }
                }
            }
        } else {
            // Not started yet: the dialogs are closed on restart instead.
            closeOnRestart = true
        }
    }

    fun removeDialog(dialogType: DialogType) {
        // Removing the AR help dialog ends the first-launch phase, so the next camera-mode load
        // shows plain LOADING.
        if (dialogType == DialogType.LOADING_WITH_AR_HELP) {
            arFirstLaunch = false
        }
        AppContextHolder.AnalyticsTracker.get().hideDialog(dialogType)
        // Drops the whole count rather than one opening, so any further openings of this type are
        // forgotten.
        openingStack.remove(dialogType)
        dialogs.remove(dialogType)
    }

    /**
     * Consumes one opening of the type and reports whether it was the last. A count of 2 becomes 1
     * and returns false; a count of 1, or no entry, removes the entry and returns true. It never
     * touches dialogs, so callers call removeDialog themselves.
     */
    fun shouldClose(type: DialogType): Boolean {
        val openCount = openingStack[type] ?: 0
        val isLastInstance: Boolean = openCount <= 1
        val newCount = openCount - 1
        if (newCount > 0) {
            openingStack[type] = newCount
        } else {
            openingStack.remove(type)
        }
        return isLastInstance
    }

    internal fun displayProcessingDialog(autocancel: Boolean) {
        displayDialog(
            if ((autocancel)) DialogType.PROCESSING_CANCELABLE else DialogType.PROCESSING,
            null
        )
    }

    internal fun displayLoadingDialog(newMode: Mode3d, onCancel: Action0?) {
        // AR help is shown only for camera modes before the first AR help dialog has been removed,
        // and it gets no cancel action.
        if (arFirstLaunch && newMode.useCamera()) {
            displayDialog(
                DialogType.LOADING_WITH_AR_HELP,
                null
            )
        } else {
            displayDialog(
                DialogType.LOADING,
                Action0 {
                    // Cancelling drops the LOADING count under the lock before running the
                    // caller's action. A later close then finds no entry, and shouldClose returns
                    // true.
                    synchronized(dialogsLock) {
                        openingStack.remove(DialogType.LOADING)
                        if (onCancel != null) {
                            onCancel.call()
                        }
                    }
                }
            )
        }
    }

    /**
     * Only the first request for a type shows it; later requests just raise the count. Nothing
     * happens once displayedState reports destroyed.
     */
    fun displayDialog(dialogType: DialogType, onCancel: Action0?) {
        synchronized(dialogsLock) {
            controllerOp {
                if (!displayedState.isDestroyed()) {
                    val count = openingStack[dialogType] ?: 0
                    val first = count == 0
                    openingStack[dialogType] = count + 1
                    if (first) {
                        // Every other shown dialog loses one opening and is hidden if that was its
                        // last. Re-entering dialogsLock from the same thread is allowed on the
                        // JVM.
                        closeDialogExcept(dialogType)
                        AppContextHolder.AnalyticsTracker.get().showDialog(
                            dialogType,
                            onCancel,
                            is3DLoaded
                        )
                        this@DialogManager.dialogs.add(dialogType)
                    }
                }
            }
        }
    }

    /**
     * Sends one close request per shown type, so a type opened more than once stays shown with a
     * lower count.
     */
    internal fun closeDialogs() {
        for (dialog in dialogs) {
            closeDialog(dialog)
        }
    }

    /**
     * Hides the dialog only when this was its last opening and the displayed state is not
     * destroyed.
     */
    fun closeDialog(dialogType: DialogType) {
        if (started) {
            synchronized(dialogsLock) {
                controllerOp {
                    if (!displayedState.isDestroyed()) {

                        val shouldClose = shouldClose(dialogType)

                        if (shouldClose) {
                            removeDialog(dialogType)
                        }
                    }
                }
            }
        } else {
            closeOnRestart = true
        }
    }

    enum class DialogType {
        CAPTURE, LOADING, LOADING_WITH_AR_HELP, MAXIMUM_CONFIG_REACHED, PRICE_DETAILS, PROCESSING, PROCESSING_CANCELABLE, PROJECT_NEEDS_CREATION, PROJECT_NEEDS_SAVING, PROJECT_SAVED, RATING, SAVING, SCREENSHOT, WHITE_PAGE_PHOTO
    }

    /**
     * Passed to controllerOp by is3DLoaded to read the load state from the app context.
     */
    private object ModelLoadedPredicate :
        Function1<AppContext, Boolean> {
        override fun invoke(
            appContext: AppContext
        ): Boolean {
            // True only when the scene's load state equals LOADED.
            return appContext.loadState == PartsRemovalMachine.LoadState.LOADED
        }
    }
}
