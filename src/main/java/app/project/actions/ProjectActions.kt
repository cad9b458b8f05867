package app.project.actions

import com.talrerel.osmose.core.model.objects.runtime.Project
import text.functions.Callback

/**
 * The actions on the user's projects.
 */
interface ProjectActions {
    /**
     * Stores [project] in the background: creates it when it has no id yet (listed among the
     * user's projects when [visible]), else saves its info and relinks its configurations.
     * [callback], if any, then gets the project on the main thread.
     */
    fun save(project: Project, visible: Boolean, callback: Callback<Project>?)

    /**
     * Creates [project] among the user's projects; the configurator of [controller], when active,
     * is then told of it and the projects are refreshed.
     */
    fun create(project: Project, controller: Controller)

    /**
     * Stores a copy of the stored [project] among the user's projects, loads the copy into the
     * configurator of [controller] and refreshes the projects.
     */
    fun copy(project: Project, controller: Controller)

    /**
     * Adds to the stored [project] the configurations of the stored [others], which stay as
     * they are; [project] then holds the merged project, which [callback] gets before the
     * projects are refreshed.
     */
    fun merge(project: Project, others: List<Project>, callback: Callback<Project>)

    /** Deletes the stored [project], refreshes the projects, then gives it to [callback], if any. */
    fun delete(project: Project, callback: Callback<Project>?)

    /**
     * Reads the stored [project] with its configurations into [project], refreshes the projects
     * and loads it into the configurator of [controller] when that is active.
     */
    fun show(project: Project, controller: Controller)

    /** What holds the configurator that the project actions load projects into. */
    interface Controller {
        /** The configurator. */
        val configurator: Configurator
    }

    /** The configurator as the project actions drive it. */
    interface Configurator {
        /** Whether the configurator is shown and running. */
        val isActive: Boolean

        /** The displayed project. */
        val state: State

        /** The changes made to the displayed project since it was loaded or saved. */
        val changes: Changes

        /** Tells the configurator that its project was created among the user's projects. */
        fun onProjectCreated(project: Project)
    }

    /** The displayed project of a configurator. */
    fun interface State {
        /** Displays [project] in place of the current one. */
        fun load(project: Project)
    }

    /** The unsaved changes of a configurator. */
    fun interface Changes {
        /** Forgets the changes: the displayed project counts as saved. */
        fun reset()
    }

    /**
     * The script running, which shows products one after another and takes a screenshot of
     * each; none unless the implementation runs scripts.
     */
    val runningScript: Script?
        get() = null

    /** Whether a script runs. */
    fun isScriptRunning(): Boolean = runningScript != null

    /** The running script's name, or null. */
    fun scriptName(): String? = runningScript?.definition()?.name()

    /** The running script's pending work, by screenshot mode (an empty map without a script). */
    val tasks: MutableMap<ScreenshotMode, Runnable>
        get() = runningScript?.tasks ?: HashMap()

    /** The running script's current item, or null. */
    val currentItem: Any?
        get() = runningScript?.currentItem

    /** The running script's subtitle for its screenshots, or null. */
    fun subtitle(): String? = runningScript?.subtitle()

    /** The running script's description for its screenshots, or null. */
    fun description(): String? = runningScript?.description()

    /** How a script's screenshot is awaited. */
    enum class ScreenshotMode {
        /** The script goes on once the screenshot is saved. */
        ASYNCH_SCREENSHOT,
    }

    /** A script that takes screenshots of products one after another. */
    interface Script {
        /** What the script is. */
        fun definition(): Definition

        /** The script's pending work, by screenshot mode. */
        val tasks: MutableMap<ScreenshotMode, Runnable>

        /** The item the script shows now. */
        val currentItem: Any?

        /** The subtitle of the script's screenshots. */
        fun subtitle(): String?

        /** The description of the script's screenshots. */
        fun description(): String?

        /** The screenshot the script asked for was received. */
        fun onScreenshotReceived()

        /** Goes on to the script's next step. */
        fun next()

        /** A script's definition. */
        fun interface Definition {
            /** The script's name. */
            fun name(): String
        }
    }
}
