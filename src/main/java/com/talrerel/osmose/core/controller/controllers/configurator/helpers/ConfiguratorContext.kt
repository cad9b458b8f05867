package com.talrerel.osmose.core.controller.controllers.configurator.helpers

import app.ar.tracking.TrackingStates
import app.configuration.chooser.AppContext
import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.controller.controllers.configurator.managers.ArStateManager
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.session.Session
import core.drawing.editor.Actions

/**
 * The configurator's state: the project shown and its selection ([projectState]), the 3D mode,
 * the user, the tutorial's step, the drawing editor's actions and the AR session's states.
 */
class ConfiguratorContext {
    /** The project shown and its selection. */
    var projectState: ProjectState = ProjectState()

    /** The shade category the top banner shows the shades of, or null. */
    var selectedShadeCategory: ShadeCategory? = null

    /** The 3D mode shown. */
    var mode3d: Mode3d = Mode3d.VIEWER

    /** The user. */
    val userContext: Session.UserContext
        get() = Session.userContext()

    /** Where the user's tutorial is. */
    var tutorialState: TutorialState = TutorialState.NONE

    /** The actions the drawing editor can take now. */
    val drawingActions: MutableSet<Actions> = HashSet()

    /** The AR session's state. */
    var arState: ArStateManager.State = ArStateManager.State.NOT_STARTED

    /** Where the AR session's tracking stands: searching, initializing (guidance), tracking a plane. */
    @Volatile
    var trackingState: TrackingStates.TrackingStatus = TrackingStates.TrackingStatus.SEARCHING

    /** Whether the AR camera is tilted so that it sees the floor ahead. */
    @Volatile
    var orientationState: TrackingStates.OrientationState = TrackingStates.OrientationState.ORIENTATION_ENOUGH

    /** The AR settings: whether AR shows its settings (as the mask editor does). */
    val arSettings = Setting(false)

    /** The edits sent to the scene. */
    val operations = Operations()

    /** The configuration's changes not applied yet: the accessories selected for them. */
    val pendingConfigTransformations = PendingConfigTransformations()

    /** The edits sent to the scene: one is in progress until the scene answers it. */
    class Operations {
        /** Whether an edit sent to the scene is not answered yet. */
        val isOperationInProgress: Boolean
            get() = AppContext.instance().pendingState.count() > 0
    }

    /** The configuration's changes not applied yet: the range of accessories they are for. */
    class PendingConfigTransformations {
        /** The index of the first accessory selected, or null for none. */
        var selectedAccessoryStart: Int? = null
            private set

        /** The index of the last accessory selected, or null for none. */
        var selectedAccessoryEnd: Int? = null
            private set

        /** Selects the accessories from [start] to [end]; each bound null for none. */
        fun setSelectedAccessory(start: Int?, end: Int?) {
            selectedAccessoryStart = start
            selectedAccessoryEnd = end
        }
    }

    /** A setting: its [value] and the [defaultValue] it starts from. */
    class Setting<T>(val defaultValue: T) {
        /** The setting's value. */
        var value: T = defaultValue
    }

    /** The steps of the user's tutorial. */
    enum class TutorialState { NONE, FIRST_LOAD_FINISHED, FINISHED }
}
