/**
 * Stand-in for the scene engine's Android platform facade (platform.android.AndroidFacade): the
 * streams through which the engine tells the app what the user drew on a capture and which lists
 * the scene is to display. The engine side is played by [finishDrawing] and [display], which a
 * test or a ./start step calls as the engine would.
 */
package platform.android

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import text.lines.Lines

/** The engine's platform facade. */
object AndroidFacade {
    private val lines = MutableSharedFlow<Lines>(extraBufferCapacity = 16)
    private val displayed = MutableSharedFlow<List<*>>(extraBufferCapacity = 16)

    /** The lines the user finished drawing on the capture shown. */
    fun linesFlow(): Flow<Lines> = lines

    /** The lists the scene is to display (the lines of the capture loaded...). */
    fun displayedListFlow(): Flow<List<*>> = displayed

    /** The user finished drawing [drawn]: they go to [linesFlow]. */
    fun finishDrawing(drawn: Lines) {
        lines.tryEmit(drawn)
    }

    /** The scene is to display [list]: it goes to [displayedListFlow]. */
    fun display(list: List<*>) {
        displayed.tryEmit(list)
    }
}
