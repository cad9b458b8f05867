/*
 * Holds a Project together with the ids of the selected configurations, the configurations a
 * pending change removes, and a LoadMode describing that change. startLoadFrom and
 * startRemovingWith build a change state from this one. startUpdateWith then applies such a state
 * onto a target, either copying everything or adding and removing configurations, and
 * copy/copyInto duplicate a state. Most of the remaining methods decide toolbar button visibility
 * from app settings, the project content and selectedOrSingle. Those methods read shared
 * singletons (AppContext, DataLayer, ModelConfiguration, Bookmarks), so their answers change with
 * global settings as well as with this state.
 */
package app.project.state

import app.analytics.events.AppContextHolder
import app.collections.IoUtils
import app.configuration.chooser.AppContext
import app.item.factory.DataLayer
import app.project.actions.ProjectOutputMode
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.Transformations
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.datalayer.cache.DataLayers
import com.talrerel.osmose.core.storage.Bookmarks
import text.Pair

import java.io.Serializable
import java.util.ArrayList

class ProjectState : Serializable {

    enum class ProjectChangeKind { ADD, DISABLED, REMOVE, REMOVE_OR_REPLACE, REPLACE }

    /**
     * The flags drive startLoadFrom and startUpdateWith: isClean copies the whole state,
     * isAdditive adds configurations, isNegative removes configurationsToRemove, and
     * changesFurnitures selects the add/remove path over the environment path. The positional true
     * is changesFurnitures. The REPLACE_* modes set both isAdditive and isNegative, so one change
     * both adds and removes.
     */
    enum class LoadMode(
        val debugInfo: String,
        val changesFurnitures: Boolean = false,
        val isClean: Boolean = false,
        val isAdditive: Boolean = false,
        val isNegative: Boolean = false,
        val isReplacement: Boolean = false,
        val automaticPositioning: Boolean = false
    ) {
        IDLE("Idle"),
        ADD_CONFIGURATIONS("Add configuration", true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_CONFIG("Clean load configuration", true, isClean = true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS("Clean load project (no transformations)", true, isClean = true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS("Clean load project (with transformations)", true, isClean = true, isAdditive = true),
        REMOVE_CONFIGURATIONS("Remove configuration", true, isNegative = true),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS("Replace configurations (no transformations)", true, isAdditive = true, isNegative = true, isReplacement = true, automaticPositioning = true),
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS("Replace configurations (with transformations)", true, isAdditive = true, isNegative = true, isReplacement = true),

        /**
         * UPDATE_CAPTURE and IDLE leave every flag false, so startUpdateWith takes its
         * environment-copy branch for them.
         */
        UPDATE_CAPTURE("Update capture");

        fun automaticPositioning(): Boolean = automaticPositioning

        fun changesFurnitures(): Boolean = changesFurnitures
    }

    /**
     * Returned by displaysSelectionActivationButton for the multi-selection toggle.
     */
    enum class SelectionActivationState { DISABLED, ENABLED, HIDDEN }

    /**
     * A val, so states never swap projects; contents move between states through copyIn,
     * addConfigurations and removeConfiguration.
     */
    val project: Project = Project()
    /**
     * Instance ids of the selected configurations, in selection order. Ids no longer found in the
     * project are kept here but skipped by selectedConfigurations.
     */
    val configurationIds: MutableList<Long> = ArrayList()
    /**
     * startLoadFrom stores copies here, while startRemovingWith stores the project's own
     * Configuration objects.
     */
    val configurationsToRemove: MutableList<Configuration> = ArrayList()
    /**
     * Read only by convertToRemovingState; clear, startUpdateWith and copyInto (on the target)
     * empty it.
     */
    val removedConfigurationIds: MutableList<Long> = ArrayList()
    /**
     * clear sets it back to true; startLoadFrom and startRemovingWith set it to false.
     */
    var isNew = true
    var loadMode: LoadMode = LoadMode.IDLE
    var mode3d: Mode3d? = null
    var sharedIds: Pair<Long, Long>? = null

    /**
     * Places the project's configurations of [transformations] (by instance id) as the scene moved
     * them; while [operationInProgress], those being removed are left as they are.
     */
    fun applyGlobalTransformations(transformations: Map<Long, Transformations>, operationInProgress: Boolean) {
        for ((instanceId, placement) in transformations) {
            val configuration = project.getConfiguration(instanceId, true) ?: continue
            // Membership uses Configuration equality against the pending-removal list.
            if (operationInProgress && configuration in configurationsToRemove) continue
            configuration.setTransformations(placement)
        }
    }

    /**
     * Places the accessories of the configuration of instance id [targetId] that [transformations]
     * names (by instance id) as the scene moved them.
     */
    fun applyTargetTransformations(targetId: Long, transformations: Map<Long, Transformations>) {
        // An unknown target id does nothing, and accessory ids the configuration does not have are
        // skipped.
        val configuration = project.getConfiguration(targetId, true) ?: return
        for ((instanceId, placement) in transformations) {
            configuration.accessoryForInstanceId(instanceId)?.setTransformations(placement)
        }
    }

    /**
     * Resolves the ids in selection order and drops ids the project no longer has, so the result
     * can be shorter than configurationIds.
     */
    fun selectedConfigurations(): List<Configuration> {
        val configurations = ArrayList<Configuration>()
        for (configurationId in configurationIds) {
            val configuration = findConfiguration(configurationId)
            configuration?.let { configurations.add(it) }
        }
        return configurations
    }

    /**
     * Returns a snapshot, so later selection changes do not affect a caller iterating it.
     */
    fun selectedIds(): List<Long> = configurationIds.toList()

    /** Whether one configuration is selected, or the project shows a single one. */
    fun isSingleSelection(): Boolean = selectedOrSingle() != null

    fun findConfiguration(configurationId: Long): Configuration? =
        project.getConfiguration(configurationId, true)

    /**
     * Checks in order: exactly one resolved selection gives it; several give null. With none
     * selected, a project holding exactly one configuration gives it if canBeDisplayed. Otherwise
     * a ROOM_3D environment gives the room's configuration while the room is visible. For example,
     * two selected ids with one stale resolve to one configuration, which is returned.
     */
    fun selectedOrSingle(): Configuration? {
        val configurations: List<Configuration?> = selectedConfigurations()
        return if (configurations.size == 1) {
            configurations[0]
        } else if (configurations.size > 1) {
            null
        } else if (project.allConfigurations().size == 1) {
            val configuration = project.allConfigurations().iterator().next()
            if (configuration.canBeDisplayed()) configuration else null
        } else if (project.environment().type() == EnvironmentType.ROOM_3D) {
            val room = project.environment().room()
            return if (room.isVisible) {
                project.environment().room().configuration()
            } else null

        } else null
    }

    /**
     * Works on the session's ProjectState from AppContext. Gives the shown configuration as a
     * one-item list, else that state's selected configurations, which are empty when none are
     * selected.
     */
    fun selectedsOrSingle(): List<Configuration> {
        val selectedOrSingle: Configuration? = AppContext.instance().session.projectState.selectedOrSingle()
        return if (selectedOrSingle != null) IoUtils.listOf(selectedOrSingle) else AppContext.instance().session.projectState.selectedConfigurations()
    }

    /**
     * Copies the id, saved flag, name, photo, tags and per-configuration ids from withIds, and
     * returns whether any of the id, name, photo, tags or a configuration id differed. For
     * example, the same id with a new name gives true. The saved flag is only ever set, never
     * cleared, and does not count as a change. With entireProjectChange nothing is copied and
     * false is returned.
     */
    fun mergeSavedProjectInfo(withIds: Project, entireProjectChange: Boolean): Boolean {
        if (entireProjectChange) return false
        var changed = project.id() != withIds.id()
        project.setId(withIds.id())
        if (withIds.isSavedForUser()) {
            project.setSavedForUser()
        }
        // Once changed is true, later comparisons are skipped, but every value is still copied.
        if (!changed) changed = project.name() != withIds.name()
        project.setName(withIds.name())
        if (!changed) changed = project.photo() != withIds.photo()
        project.setPhoto(withIds.photo())

        // Must compare before the clear below, which would otherwise empty the list being
        // compared.
        if (!changed) changed = project.tags() != withIds.tags()
        project.tags().clear()
        project.tags().addAll(withIds.tags())

        // Matching is by instance id; configurations of withIds missing here are ignored, never
        // added.
        for (configuration in withIds.allConfigurations()) {
            val foundConfiguration = findConfiguration(configuration.instanceId())
            if (foundConfiguration != null) {
                if (!changed && foundConfiguration.id != configuration.id) {
                    changed = true
                }
                foundConfiguration.id = configuration.id
            }
        }
        return changed
    }

    /**
     * Calls copyIn on newProject with this state's project as argument. copyInto uses the same
     * receiver-to-argument order to copy from this state into a target.
     */
    fun copyIntoProject(newProject: Project) {
        newProject.copyIn(this.project)
    }

    /**
     * mode3d, sharedIds and priceDisplay are left untouched; keepInfo is passed straight to
     * Project.clear.
     */
    fun clear(keepInfo: Boolean) {
        this.loadMode = LoadMode.IDLE
        this.configurationIds.clear()
        this.configurationsToRemove.clear()
        this.removedConfigurationIds.clear()
        this.project.clear(keepInfo)
        this.isNew = true
    }

    /**
     * Returns a copy of this project state whose project carries the given
     * ProjectHeader and is prepared for creation.
     */
    fun initProjectFromCreationInfo(creationInfo: ProjectHeader): ProjectState {
        // Works on a copy, so this state is unchanged.
        val copy = copy()

        applyCreationInfo(copy.project, creationInfo)
        copy.project.prepareForCreation(true, false, false)

        return copy
    }

    /**
     * Returns a copy of this state with its project cleared (info kept) and its selection emptied,
     * holding another's configurations when additive and copies of another's
     * configurationsToRemove when negative. It also takes another's environment, its load mode and
     * isNew = false. A clean mode fails the require; a removal whose instance id is not in this
     * project throws IllegalStateException before anything is added to the copy.
     */
    fun startLoadFrom(another: ProjectState): ProjectState {
        require(!another.loadMode.isClean) { "Do not use startLoadFrom with a clean load state !" }

        val copy = copy()
        copy.clear(true)

        val configurationsToAdd = ArrayList<Configuration>()
        val copiesToRemove = ArrayList<Configuration>()
        if (another.loadMode.isAdditive) {
            configurationsToAdd.addAll(another.project.allConfigurations())
            // Prepared through this state's project before they join the copy.
            project.prepareConfigurationsToAdd(configurationsToAdd)
        }
        if (another.loadMode.isNegative) {
            for (configToRemove in another.configurationsToRemove) {
                if (findConfiguration(configToRemove.instanceId()) == null) {
                    throw IllegalStateException("The configuration to remove is not in the current project")
                }
                // Copied, so the result shares no Configuration objects with another's removal
                // list.
                copiesToRemove.add(configToRemove.copy())
            }
        }
        copy.project.addConfigurations(configurationsToAdd)
        copy.configurationsToRemove.addAll(copiesToRemove)
        // The environment is taken from another whatever the load mode.
        another.project.environment().copyIn(copy.project.environment())
        copy.isNew = false
        copy.loadMode = another.loadMode
        return copy
    }

    fun copyInto(target: ProjectState) {
        project.copyIn(target.project)
        target.configurationIds.clear()
        target.configurationIds.addAll(configurationIds)
        target.isNew = isNew
        target.loadMode = loadMode
        target.mode3d = mode3d
        target.configurationsToRemove.clear()
        target.configurationsToRemove.addAll(configurationsToRemove)
        target.removedConfigurationIds.clear()
    }

    /**
     * Turns target into a removal state for its removedConfigurationIds, resolved against this
     * project, and reports whether there were any.
     */
    fun convertToRemovingState(target: ProjectState): Boolean {
        if (target.removedConfigurationIds.isEmpty()) return false

        startRemovingWith(target, target.removedConfigurationIds)
        // Cleared only after the call, which receives this same list; clearing first would trip
        // its non-empty require. If resolving throws, the ids stay.
        target.removedConfigurationIds.clear()
        return true
    }

    /**
     * Clears inState's project (info kept) and appends this project's own Configuration objects to
     * inState.configurationsToRemove, which is not emptied first. An empty list throws
     * IllegalArgumentException. An unknown id throws IllegalStateException after inState has
     * already been partly changed.
     */
    fun startRemovingWith(inState: ProjectState, configurationIds: List<Long>) {
        require(configurationIds.isNotEmpty()) { "You must at least specify one configuration id to remove !" }

        inState.project.clear(true)
        inState.isNew = false

        for (configurationId in configurationIds) {
            val configuration = findConfiguration(configurationId)
                ?: throw IllegalStateException("The configuration to remove is not in the current project")

            inState.configurationsToRemove.add(configuration)
        }
        inState.loadMode = LoadMode.REMOVE_CONFIGURATIONS
    }

    /**
     * Applies this state's pending change onto target. Clean modes make target a full copy.
     * Otherwise furniture modes add and/or remove configurations, and the remaining modes copy
     * environment data unless removalOnly.
     */
    fun startUpdateWith(target: ProjectState, removalOnly: Boolean) {
        removedConfigurationIds.clear()
        this.mode3d = null

        // Trace: CLEAN_LOAD_CONFIG with removalOnly becomes REMOVE_CONFIGURATIONS, so the next
        // check sees a non-clean mode. The furniture branch then only removes
        // configurationsToRemove from target.
        if (loadMode.isClean && removalOnly) loadMode = LoadMode.REMOVE_CONFIGURATIONS

        if (loadMode.isClean) copyInto(target)
        else {
            if (loadMode.changesFurnitures) {
                if (loadMode.isAdditive && !removalOnly) {
                    target.project.addConfigurations(project.basicConfigurations())

                    // The room configuration is added after the basic ones, and target hides its
                    // room when this project's room is hidden.
                    val configuration = project.roomConfiguration(true)
                    if (configuration != null) {
                        target.project.addConfiguration(configuration)
                        if (project.hasHiddenRoomConfiguration()) target.project.hideRoomConfiguration()
                    }
                }

                if (loadMode.isNegative) {
                    for (configuration in configurationsToRemove) {
                        target.project.removeConfiguration(configuration.instanceId())
                        // Removes the id by value, so a removed configuration also leaves target's
                        // selection.
                        target.configurationIds.remove(configuration.instanceId())
                    }
                }
            } else if (!removalOnly) {
                // Set new context
                target.project.environment().setType(project.environment().type())
                // The !! throws NullPointerException when the environment has no type.
                when (project.environment().type()!!) {
                    EnvironmentType.USER_CAPTURE -> target.project.environment().userCaptures().merge(project.environment().userCaptures().all())
                    EnvironmentType.WHITEPAGE_CAPTURE -> target.project.environment().whitePageCaptures().merge(project.environment().whitePageCaptures().capture())
                    EnvironmentType.WHITEPAGE_DRAFT -> project.environment().whitePageDraft().copyIn(target.project.environment().whitePageDraft())
                    else -> {}
                }
            }
            target.mode3d = mode3d
            // isNew is copied only here; the clean branch gets it through copyInto.
            target.isNew = isNew
        }
    }

    /**
     * The copy gets an empty removedConfigurationIds and keeps sharedIds null and priceDisplay at
     * RAW, since copyInto sets none of them.
     */
    fun copy(): ProjectState {
        val copy = ProjectState()
        copyInto(copy)
        return copy
    }

    /**
     * False whenever the project button is disabled. Otherwise true if the without-room option is
     * on, the session's Mode3d displays a capture, the project has a room, or it has more than one
     * basic configuration.
     */
    fun isMultimeubleCurrentlyAvailable(): Boolean {
        val mode3d = AppContext.instance().session.mode3d
        return if (DataLayer.AppContext.settings().isProjectButtonEnabled) {
            when {
                DataLayer.AppContext.settings().options().enableMultimeubleWithoutRoom -> true
                mode3d.displayCapture() -> true
                project.roomConfiguration(true) != null -> true
                project.basicConfigurations().size > 1 -> true
                else -> false
            }
        } else false
    }

    /**
     * Unsafe - use with care
     */
    fun mainCatalog(): Catalog {
        val configurations = project.allConfigurations()
        // An empty project falls back to DataLayer's main catalog, and the !! throws if that is
        // null. Otherwise the first configuration's catalog is used via requireCatalog.
        val catalog: Catalog = if (configurations.isEmpty()) {
            DataLayer.catalogs().mainCatalog(false)!!
        } else {
            configurations.first().requireCatalog()
        }
        return catalog
    }

    /**
     * False when no configuration is selected or single.
     */
    fun usesInAppConfig(): Boolean = selectedOrSingle()?.useInAppConfig() ?: false

    /**
     * Gated by the configurable setting, then checked with accessories and shades included.
     */
    fun isConfigurable(): Boolean = when {
        DataLayer.AppContext.settings().isConfigurableEnabled -> isConfigurableWithDefaults()
        else -> false
    }

    fun isConfigurableWithDefaults(includeAccessories: Boolean = true, includeShades: Boolean = true): Boolean {
        val selectedOrSingle = selectedOrSingle()
        return if (selectedOrSingle != null) {
            selectedOrSingle.isConfigurable(includeAccessories, includeShades)
        } else false
    }

    /**
     * False when direct send is disabled. With the without-recap option and the WEBVIEW_CART
     * output mode, it is true only if some basic configuration is available for sale. In every
     * other case it is true.
     */
    fun displaysDirectSendButton(): Boolean = when {
        !ModelConfiguration.isDirectSendEnabled -> false
        ModelConfiguration.isDirectSendWithoutRecapEnabled && AppContextHolder.AnalyticsTracker.getProjectOutputMode() === ProjectOutputMode.WEBVIEW_CART -> {
            var displayDirectSend = false
            val configurations = project.basicConfigurations()
            if (configurations.isNotEmpty()) for (configuration in configurations) {
                if (configuration.isAvailableForSale) {
                    displayDirectSend = true
                    break
                }
            }
            displayDirectSend
        }
        else -> true
    }

    /**
     * When AR on rooms is off, the button shows only for a project without a room configuration.
     */
    fun displaysPOIIButton(): Boolean = when {
        DataLayer.AppContext.settings().options().enableArOnRooms -> true
        else -> project.roomConfiguration(false) == null
    }

    val isSaved: Boolean
        get() = project.isSavedForUser()

    /**
     * True for a saved project even with no basic configurations.
     */
    fun hasProject(): Boolean = isSaved || !project.basicConfigurations().isEmpty()

    /**
     * Needs exactly one basic configuration whose furniture exists and has a URL.
     */
    fun displaysWebButton(): Boolean = project.basicConfigurations().size == 1 &&
        project.basicConfigurations()
            .first()
            .let { configuration ->
                configuration.hasFurniture() && configuration.furniture().hasUrl()
            }

    /**
     * Offered only when the project holds exactly one configuration.
     */
    fun displaysNextAndPreviousButtons(): Boolean = when {
        !ModelConfiguration.isConfiguratorNavigationEnabled -> false
        else -> project.allConfigurations().size == 1
    }

    /**
     * With the button enabled, a project whose environment type is NONE still qualifies when the
     * without-room option is on.
     */
    fun displaysProjectButton(): Boolean = when {
        !DataLayer.AppContext.settings().isProjectButtonEnabled -> false
        else -> project.environment().type() != EnvironmentType.NONE ||
            DataLayer.AppContext.settings().options().enableMultimeubleWithoutRoom
    }

    fun displaysExportVideoButton(): Boolean {
        if (!DataLayer.AppContext.settings().isExportVideoButtonEnabled) return false

        val selectedOrSingle = selectedOrSingle()
        val size = project.allConfigurations().size
        // Hidden for a lone room, an empty project or a multiple selection
        return (size != 1 || selectedOrSingle == null || !selectedOrSingle.isRoom) && size > 0 && selectedIds().size <= 1
    }

    /**
     * A shown configuration uses its furniture's shade config when themes are displayed. Otherwise
     * the selected configurations must all display themes and share the first one's dressing id.
     * For example, with A and B at dressing 7 and C at 9, C resets to NO_CONFIG and the result is
     * false.
     */
    fun displaysThemeButton(): Boolean {
        if (!ModelConfiguration.isThemeButtonEnabled) return false

        val selectedConfiguration = selectedOrSingle()
        var shadeConfig = ShadeConfig.NO_CONFIG

        if (selectedConfiguration != null) {
            val furniture = selectedConfiguration.furniture()
            if (furniture != null && furniture.displayThemes) {
                shadeConfig = furniture.shadeConfig()
            } else {
                shadeConfig = ShadeConfig.NO_CONFIG
            }
        } else {
            // Reached only with no selection or several selected; an empty selection leaves
            // NO_CONFIG, so the result is false.
            val configurations = selectedConfigurations()
            var dressingId: Long? = null

            if (!configurations.isEmpty()) {
                for (i in configurations.indices) {
                    val furniture = configurations[i].furniture()
                    if (furniture != null && furniture.displayThemes) {
                        if (i == 0) {
                            shadeConfig = configurations[i].furniture().shadeConfig()
                            dressingId = configurations[i].furniture().dressingId()
                        } else if (dressingId != configurations[i].furniture().dressingId()) {
                            shadeConfig = ShadeConfig.NO_CONFIG
                            dressingId = null
                        }
                    } else {
                        shadeConfig = ShadeConfig.NO_CONFIG
                        dressingId = null
                    }
                    // Stops as soon as the result can no longer be configurable; otherwise the
                    // last checked state stands.
                    if (dressingId == null || !shadeConfig.isConfigurable) {
                        break
                    }
                }
            }
        }
        return shadeConfig.isConfigurable
    }

    fun displaysDatasheetButton(): Boolean {
        val settings = DataLayer.AppContext.settings()
        return if (settings.isDatasheetButtonEnabled) {
            val selectedOrSingle = selectedOrSingle()
            // Elvis binds tighter than &&, so a missing catalog yields false rather than a null
            // check on the whole expression.
            selectedOrSingle != null && selectedOrSingle.catalog()?.datasheet() ?: false
        } else false
    }

    /**
     * Hidden when the setting is off, nothing is shown, or the shown configuration is a room.
     * Enabled when its furniture id is found in the furniture data layer, otherwise shown
     * disabled.
     */
    fun displaysCatalogButton(): ButtonVisibility = when {
        !DataLayer.AppContext.settings().isCatalogButtonEnabled -> ButtonVisibility.Hidden
        else -> {
            val selectedOrSingle = selectedOrSingle()
            when {
                selectedOrSingle == null -> ButtonVisibility.Hidden
                selectedOrSingle.isRoom -> ButtonVisibility.Hidden
                DataLayers.furnitures().findFurniture(selectedOrSingle.furniture().id()) != null -> ButtonVisibility.Enabled
                else -> ButtonVisibility.Disabled
            }
        }
    }

    /** The bookmark button's state: hidden without a product, enabled (shown activated) while it is bookmarked. */
    fun bookmarksState(): ButtonVisibility {
        val shown = selectedOrSingle()
        return when {
            shown == null || shown.isRoom -> ButtonVisibility.Hidden
            Bookmarks.instance().isBookmarked(shown.furniture().id()) -> ButtonVisibility.Enabled
            else -> ButtonVisibility.Disabled
        }
    }

    /**
     * Hidden unless multi-selection is enabled, multimeuble is available and there are at least
     * two basic configurations. Then it mirrors AppContext's selection flag.
     */
    fun displaysSelectionActivationButton(): SelectionActivationState = when {
        !ModelConfiguration.isMultiSelectionEnabled -> SelectionActivationState.HIDDEN
        !isMultimeubleCurrentlyAvailable() -> SelectionActivationState.HIDDEN
        project.basicConfigurations().size <= 1 -> SelectionActivationState.HIDDEN
        else -> {
            if (AppContext.instance().selection.isMultiSelectionEnabled) SelectionActivationState.ENABLED
            else SelectionActivationState.DISABLED
        }
    }

    /** How the prices are shown in the configurator; the price toggle switches it. */
    var priceDisplay: Model.PriceDisplayMode = Model.PriceDisplayMode.RAW

    /** How the prices are shown in the configurator. */
    fun priceDisplayMode(): Model.PriceDisplayMode = priceDisplay

    /** Whether a room can be created for the project: the project button is offered and it has no room yet. */
    fun canCreateRoom(): Boolean = displaysProjectButton() && project.roomConfiguration(true) == null

    /** Whether AR is offered for the project: it shows products, and AR is allowed with its room, if any. */
    fun isSwitchArDisplayed(): Boolean = hasProject() && displaysPOIIButton()

    companion object {
        // Sets name and photo, then replaces the single tag of each category with the header's
        // customer and user login values.
        private fun applyCreationInfo(project: Project, header: ProjectHeader) {
            project.setName(header.name)
            project.setPhoto(header.photo)

            project.replaceUniqueTagOfCategory(header.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
            project.replaceUniqueTagOfCategory(header.userLoginTag, LocalTag.ProjectTagCategory.USER_LOGIN)
        }
    }
}
