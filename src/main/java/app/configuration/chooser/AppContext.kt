package app.configuration.chooser

import app.cache.table.manager.CacheManager
import app.configuration.chooser.panel.InfoPanel
import app.configurator.parts.PartsRemovalMachine
import app.core.events.ProcessingEvent
import app.configurator.launch.SubscriptionHelper
import app.visualization.Engine3d
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.project.actions.ProjectActions
import app.project.state.ProjectState
import database.Caches
import com.talrerel.osmose.core.controller.controllers.configurator.ui.ConfigurationToolbox
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext

/**
 * The configurator's context, which its helpers work on: its state, the selection, the scene's
 * loading, and the events dispatched to it. [ConfiguratorControllerImpl] is the one context.
 */
interface AppContext {

    /** The configurator's state: the project shown, the 3D mode... */
    val session: ConfiguratorContext

    /** The selection of the configurations shown. */
    val selection: Selection

    /** Whether the scene is loading its products or has loaded them. */
    val loadState: PartsRemovalMachine.LoadState

    /** The state of the screen that shows the configurator. */
    val displayedState: DisplayedState

    /** Dispatches [event] to the configurator. */
    fun dispatch(event: ProcessingEvent)

    /** The overlay shown while a screenshot is taken. */
    val screenshotOverlay: ScreenshotOverlay

    /** The toolbox open over the configurator, which a screenshot locks. */
    val toolbox: ConfigurationToolbox

    /** The actions on the user's projects, and the script running. */
    val projectActions: ProjectActions

    /** The product lists that a catalogue screenshot changes. */
    val productLists: ProductLists

    /** The work queued for the renderer's next frame. */
    val tasks: RenderTasks

    /** A step of a screenshot failed with [throwable]. */
    fun onError(throwable: Throwable)

    /** The scene shown: the configurator's state, its 3D mode among it. */
    val scene: ConfiguratorContext
        get() = session

    /** The 3D engine. */
    val engine: Engine3d
        get() = Engine3d

    /** Whether saving a capture's lines brings the capture's own 3D mode back (from the line editor). */
    val shouldApply3dMode: Boolean
        get() = session.mode3d == Mode3d.LINE_EDITOR

    /** Shows the project in [mode]. */
    fun apply3dMode(mode: Mode3d)

    /** Has the scene display [list], which the engine asks to show again. */
    fun updateList(list: List<*>)

    /** The processing dialog shown while a photo tool works. */
    val progress: ProcessingProgress

    /** The configurator's background work, by key. */
    val subscriptions: SubscriptionHelper

    /** The configurator itself, which the parts' removals tell of their steps. */
    val configurator: ConfiguratorControllerImpl

    /** The screens, as the toolboxes' actions reach them. */
    val listenerManager: UiEntries
        get() = configurator.uiEntries

    /** The edits sent to the scene that it has not answered yet. */
    val pendingState: PendingState

    /** The info panel: the point of information shown and the part selected in the scene. */
    val infoPanel: InfoPanel

    /** The catalogue cache the configurator's products are read from. */
    val cache: CacheManager
        get() = Caches.FurnitureCache.manager()

    /** The handler of the work queued for the renderer: [tasks]. */
    val eventHandler: RenderTasks
        get() = tasks

    /** The project shown, which the scene's moves place. */
    val model: ProjectState
        get() = session.projectState

    /** The view finder of the screen's 3D view. */
    val viewFinder: ViewFinderState
        get() = displayedState.viewFinderState

    /** The scene's loader of the masks drawn on captures. */
    val maskLoader: Engine3d.MaskLoader
        get() = engine.maskLoader

    /** Counts the edits sent to the scene that it has not answered yet. */
    class PendingState {
        private val pending = java.util.concurrent.atomic.AtomicInteger()

        /** One more edit is sent. */
        fun increment() {
            pending.incrementAndGet()
        }

        /** An edit is answered. */
        fun decrement() {
            pending.decrementAndGet()
        }

        /** How many edits are not answered yet. */
        fun count(): Int = pending.get()
    }

    /** The selection mode, and the configurations selected in the project shown. */
    class Selection {
        /** Whether several configurations may be selected at once. */
        var isMultiSelectionEnabled: Boolean = false

        /**
         * Makes the configurations of [ids] the selection of the project shown; when [notify], the
         * toolboxes follow the product now shown and the screens show the selection. Returns
         * whether the selection changed.
         */
        fun select(ids: List<Long>, notify: Boolean): Boolean {
            val configurator = instance().configurator
            val selected = configurator.session.projectState.configurationIds
            if (selected == ids) return false
            selected.clear()
            selected.addAll(ids)
            if (notify) configurator.runOnUi {
                configurator.ui.onMainConfigurationChanged(current.configuration())
                configurator.refreshScreens()
            }
            return true
        }

        /** The selection now. */
        val current = Current()

        /** Whether the selection picks the product to replace: while the catalogue replaces one. */
        val mode: Mode
            get() = if (instance().toolbox.currentType == app.configurator.toolbox.target.ConfiguratorUI.Toolbox.CATALOG_REPLACE) {
                Mode.REPLACEMENT
            } else Mode.SELECTION

        /** The selection now, read from the project shown. */
        class Current {
            /** The one configuration selected, or the project's single one; null for several. */
            fun configuration() = instance().session.projectState.selectedOrSingle()

            /** The configurations selected. */
            fun items() = instance().session.projectState.selectedConfigurations()
        }

        /** What the selection is for. */
        enum class Mode {
            /** The products the actions apply to. */
            SELECTION,

            /** The product the catalogue replaces. */
            REPLACEMENT;

            /** Whether the selection picks the product to replace. */
            fun isReplacement() = this == REPLACEMENT
        }
    }

    /** Told of the changes the chooser's helpers make to the configurations shown. */
    val listener: StateListener
        get() = ChooserStateListener

    /** Told of the changes the chooser's helpers make to the configurations shown. */
    interface StateListener {
        /**
         * The shades of [configuration] on [zones] (3D key and parent instance id; a null key for
         * the parent itself) turned to [rotation] degrees.
         */
        fun onRotationChanged(configuration: com.talrerel.osmose.core.model.objects.runtime.Configuration,
                              zones: List<text.Pair<out String?, Long>>, rotation: Float)

        /** The configurations [changed] changed: their 3D or their views are to be computed again. */
        fun onStateChanged(changed: List<com.talrerel.osmose.core.model.objects.runtime.Configuration>,
                           recompute3DNeeded: Boolean, recomputeViewsNeeded: Boolean)
    }

    /** The state of the screen that shows the configurator. */
    class DisplayedState {
        @Volatile
        private var destroyed = false

        /** Whether the screen was destroyed. */
        fun isDestroyed(): Boolean = destroyed

        /** Records that the screen was destroyed, or made again. */
        fun setDestroyed(destroyed: Boolean) {
            this.destroyed = destroyed
        }

        /** What the screen's 3D view shows. */
        val viewFinderState = ViewFinderState()
    }

    /** What the screen's 3D view shows: the configurations of the project shown. */
    class ViewFinderState {
        /** The status the scene last gave the view finder. */
        @Volatile
        var status: Short = 0
            private set

        /** The scene gives the view finder [status]; [animate] has no effect here. */
        @Suppress("UNUSED_PARAMETER")
        fun updateStatus(status: Short, animate: Boolean) {
            this.status = status
        }

        /** The configuration of instance id [instanceId] in the project shown (among the children when [deep]), or null. */
        fun getConfiguration(instanceId: Long, deep: Boolean) =
            instance().session.projectState.project.getConfiguration(instanceId, deep)
    }

    companion object {
        /** The configurator's context. */
        @JvmStatic
        fun instance(): AppContext = ConfiguratorControllerImpl.instance
    }
}
