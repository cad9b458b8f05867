/** Stand-in for the 3D engine's event queue (app.visualization.EngineEvents): the app posts scene events, the engine applies them. */
package app.visualization

import app.visualization.events.EngineEvent

/** The engine's event queue. */
class EngineEvents private constructor() {
    /** The engine the events are for. */
    val engine: Engine3d = Engine3d

    /** The queue the events are posted on. */
    val queue: Queue = Queue()

    /** Applies posted events to the scene, in order, and keeps them. */
    class Queue {
        /** The events posted, in order. */
        val posted: MutableList<EngineEvent> = ArrayList()

        /** Applies [event] to the scene. */
        fun post(event: EngineEvent) {
            posted.add(event)
            event.apply()
            Engine3d.refresh()
        }
    }

    companion object {
        /** The engine's events. */
        @JvmStatic
        val instance: EngineEvents = EngineEvents()
    }
}
