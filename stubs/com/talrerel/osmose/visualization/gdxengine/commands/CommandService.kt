/**
 * Stand-in for the 3D engine's command service: the app dispatches commands (e.g. take a
 * screenshot) that run on the render thread (the main looper here) against the scene of
 * app.visualization.Engine3d, which records each command run; the screenshot mode and the captured
 * pixmaps come back through gwtasync streams.
 */
package com.talrerel.osmose.visualization.gdxengine.commands

import android.os.Handler
import android.os.Looper
import app.visualization.Engine3d
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.gwtasync.rx.Observable
import com.talrerel.gwtasync.rx.Subject

/** Runs the app's commands on the scene. */
object CommandService {
    /** The command service: its shared [state] and its [dispatcher]. */
    @JvmStatic
    val commands: Commands = Commands()

    private val screenshotMode = Subject<Boolean>()
    private val screenshots = Subject<Pixmap>()

    /** Whether the scene is ready to be captured: true once screenshot mode is entered, false when it is left. */
    @JvmStatic
    fun modeScreenshot(): Observable<Boolean> = screenshotMode

    /** The pixmaps captured by the screenshot commands. */
    @JvmStatic
    fun screenshotResults(): Observable<Pixmap> = screenshots

    /** Puts the scene in screenshot mode (the app's overlay is up): modeScreenshot says true. */
    @JvmStatic
    fun enterScreenshotMode() {
        Engine3d.commandsRun.add("EnterScreenshotMode")
        screenshotMode.emit(true)
    }

    /** Whether the scene is in screenshot mode. */
    @JvmStatic
    fun isInScreenshotMode(): Boolean = screenshotMode.last() == true

    /** Leaves screenshot mode: modeScreenshot says false. */
    internal fun leaveScreenshotMode() {
        screenshotMode.emit(false)
    }

    /** Hands [pixmap] to the screenshotResults listeners. */
    internal fun deliver(pixmap: Pixmap) {
        screenshots.emit(pixmap)
    }

    /** What every command of the service shares. */
    class CommandState

    /** A command for the scene, run by the dispatcher. */
    abstract class Command(
        /** The service's state. */
        val state: CommandState,
    ) {
        /** Commands of higher priority run first among those waiting. */
        var priority: Int = 0

        /** Runs the command on the render thread. */
        abstract fun run()
    }

    /** The service's state and dispatcher. */
    class Commands internal constructor() {
        val state: CommandState = CommandState()
        val dispatcher: Dispatcher = Dispatcher()
    }

    /** Runs commands on the render thread, in order of priority then of dispatch. */
    class Dispatcher internal constructor() {
        private val handler = Handler(Looper.getMainLooper())
        private val waiting = java.util.PriorityQueue<Pair<Long, Command>>(
            compareByDescending<Pair<Long, Command>> { it.second.priority }.thenBy { it.first })
        private var count = 0L

        /** Queues [command]; it runs on the render thread. */
        fun dispatch(command: Command) {
            synchronized(waiting) { waiting.add(count++ to command) }
            handler.post {
                val next = synchronized(waiting) { waiting.poll() } ?: return@post
                Engine3d.commandsRun.add(next.second.javaClass.simpleName)
                next.second.run()
            }
        }
    }
}
