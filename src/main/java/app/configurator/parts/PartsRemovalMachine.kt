package app.configurator.parts

import app.configuration.chooser.AppContext

/**
 * The states of the configurator's scene while products are loaded into it or removed from it,
 * and the steps of one removal of parts, which ends when the scene has answered each removal sent.
 */
class PartsRemovalMachine {
    /** Whether the scene is loading its products or has loaded them. */
    enum class LoadState { IDLE, LOADING, LOADED }

    /** The step of a removal. */
    enum class Step { IDLE, LOADING_PART_DATA, LOADING_PARTS_IN_3D }

    /** The removal's step. */
    @Volatile
    var step: Step = Step.IDLE

    /** The scene removed a part of configuration [d3DId]: one removal less is pending in [model]. */
    fun partRemoved(model: AppContext, d3DId: Long) {
        model.pendingState.decrement()
    }

    /** Once no removal is pending in [model], the removal is done. */
    fun checkCompletion(model: AppContext) {
        if (model.pendingState.count() <= 0) step = Step.IDLE
    }

    /**
     * A removal from configuration [d3DId] failed with [throwable] (the part being [details]): it is
     * no longer pending in [model], and its error is shown when [notify] unless [cancelled].
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleError(
        model: AppContext, throwable: Exception, d3DId: Long, details: String, partChooserItem: Any?,
        report: Boolean, notify: Boolean, cancelled: Boolean,
    ) {
        model.pendingState.decrement()
        if (notify && !cancelled) model.configurator.showError(throwable)
        checkCompletion(model)
    }
}
