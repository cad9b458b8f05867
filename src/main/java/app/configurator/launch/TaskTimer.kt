/*
 * Holds a Timer that exists only after startTimer, and a task map that starts empty.
 */
package app.configurator.launch

import java.util.Timer
import java.util.TimerTask

class TaskTimer {
    private var timer: Timer? = null
    private val tasks: HashMap<Int, TimerTask> = HashMap()
    fun startTimer() {
        timer = Timer()
    }
}
