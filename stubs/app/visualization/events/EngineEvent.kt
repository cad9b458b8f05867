/** Stand-in for the 3D engine's events (app.visualization.events): what the app asks of the scene through EngineEvents. */
package app.visualization.events

import app.visualization.Engine3d

/** An event for the scene [engine]. */
abstract class EngineEvent(val engine: Engine3d) {
    /** Changes the scene as the event asks. */
    abstract fun apply()
}

/**
 * Turns the multiple selection on or off (off, only the product picked last stays selected);
 * [selection] (when set) becomes the selection, then [callback] runs.
 */
class MultiselectionEvent(engine: Engine3d) : EngineEvent(engine) {
    var enabled: Boolean = false
    var selection: Long? = null
    var callback: () -> Unit = {}

    override fun apply() {
        engine.multiselection = enabled
        if (!enabled) engine.reduceSelection()
        selection?.let { engine.selection = it }
        callback()
    }
}

/** Clears the selection and the focus on it. */
class UnfocusEvent(engine: Engine3d) : EngineEvent(engine) {
    override fun apply() {
        engine.selection = -1L
    }
}
