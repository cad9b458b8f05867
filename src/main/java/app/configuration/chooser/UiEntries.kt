package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import java.io.File

/**
 * The configurator's screens as its toolboxes reach them: [items] (each screen, opening and
 * closing the toolboxes' panels), [groups] (the screens showing the points of the scene) and
 * [panels] (the panels that keep a state of their own). The screens are [screens], the
 * configurator's listeners.
 */
class UiEntries(private val screens: () -> List<Any>) {

    /** Each screen of the configurator. */
    val items: List<UiEntry>
        get() = screens().map(::UiEntry)

    /** The screens that show the points of information and configuration. */
    val groups: List<UiEntry>
        get() = items

    /** Each screen of the configurator, as the toolboxes' actions go through them. */
    val listeners: List<UiEntry>
        get() = items

    /** The panels that keep a state of their own: the screens' panels keep none. */
    val panels: List<UiEntry>
        get() = emptyList()

    /** One screen ([screen]): each call goes to the listener interface of the screen that takes it. */
    class UiEntry(private val screen: Any) {
        private val ui get() = screen as? ConfiguratorUIListener
        private val poi get() = screen as? ConfiguratorPoiListener
        private val project get() = screen as? ConfiguratorProjectListener
        private val buttons get() = screen as? ConfiguratorButtonsListener
        private val global get() = screen as? ConfiguratorGlobalListener

        fun openCatalog(configWithCollection: Configuration?, category: Category?) { ui?.showCatalog(configWithCollection, category) }
        fun closeCatalog() { ui?.hideCatalog() }
        fun openCatalogReplace(toReplace: Configuration) { ui?.showReplacementCatalog(toReplace) }
        fun closeCatalogReplace() { ui?.hideReplacementCatalog() }
        fun openConfiguration(configuration: Configuration, target: ConfigurationToolboxTarget) { ui?.showConfiguration(configuration, target) }
        fun closeConfiguration(isReopen: Boolean) { ui?.hideConfiguration(isReopen) }
        fun openDatasheet(configuration: Configuration) { ui?.showDatasheet(configuration) }
        fun closeDatasheet() { ui?.hideDatasheet() }
        fun openRecap(style: ConfiguratorUIListener.RecapStyle) { ui?.showRecap(style) }
        fun closeRecap(style: ConfiguratorUIListener.RecapStyle) { ui?.hideRecap(style) }
        fun openSettings() { ui?.showSettings() }
        fun closeSettings() { ui?.hideSettings() }
        fun openRalralixTools() { ui?.showRalralixTools() }
        fun closeRalralixTools() { ui?.hideRalralixTools() }
        fun openShadeCategoryChooser(chooser: ConfigurationViewCategoryChooser) { ui?.showShadeCategoryChooser(chooser) }
        fun closeShadeCategoryChooser() { ui?.hideShadeCategoryChooser() }
        fun openPointOfInformation(poii: PointOfInformation) { poi?.showPoii(poii) }
        fun closePointOfInformation() { poi?.hidePoii() }
        fun openProjectEdition() { project?.showProjectMenu() }
        fun closeProjectEdition() { project?.hideProjectMenu() }
        fun showEffectResult(file: File) { (screen as? ConfiguratorScreenshotListener)?.showEffectResult(file) }
        fun hideEffectResult() { (screen as? ConfiguratorScreenshotListener)?.hideEffectResult() }

        /** The top banner's [state] and its [recap] (null: unchanged). */
        fun updateTopBanner(state: ConfiguratorUIListener.TopBannerState, recap: TopBannerRecap?) {
            ui?.updateTopView(state, recap != null, recap)
        }

        /** The top banner's [state], folded when [hidden], with its [recap]. */
        fun updateTopBanner(state: ConfiguratorUIListener.TopBannerState, hidden: Boolean, recap: TopBannerRecap) {
            val shown = if (hidden && state != ConfiguratorUIListener.TopBannerState.DISABLED) ConfiguratorUIListener.TopBannerState.HIDDEN else state
            updateTopBanner(shown, recap)
        }

        /** Brings the screen's buttons up to date with the project shown. */
        fun refresh() {
            buttons?.updateConfigRelatedButtons()
            buttons?.updateProjectRelatedButtons()
        }

        /** The configurator shows again: its 3D view resumes. */
        fun onVisible() { global?.resume3d() }

        /** The configurator is hidden: its 3D view pauses. */
        fun onHidden() { global?.pause3d() }

        /** A fullscreen toolbox folds the top banner's recap ([hidden]) or gives it back. */
        fun onTopBannerHiddenChanged(hidden: Boolean) {
            val configurator = ConfiguratorControllerImpl.instance
            val state = configurator.ui.getTopBannerState()
            val shown = if (hidden && state != ConfiguratorUIListener.TopBannerState.DISABLED) ConfiguratorUIListener.TopBannerState.HIDDEN else state
            configurator.runOnUi { ui?.updateTopView(shown, false, null) }
        }

        fun refreshMultiselection() { buttons?.updateMultiselectionStatus() }
        fun refreshAlbum() { global?.updateAlbum() }
        fun refreshBookmarks() { buttons?.updateBookmarkButton() }
        fun refreshMainConfiguration() { buttons?.updateConfigRelatedButtons() }
        fun refreshProject() { buttons?.updateProjectRelatedButtons() }
        fun refreshProjectTitle() { buttons?.updateProjectRelatedButtons() }

        /** The screen keeps no selection of its own: the selection is the project state's. */
        fun deselect() = Unit

        /** The screen has no expanded item of its own to fold. */
        fun collapse() = Unit

        /** The screen's panels keep no state of their own. */
        fun reset() = Unit

        /** An empty click closes the screen's open submenus first; true when one was. */
        fun consumeEmptyClick(): Boolean = global?.closeConfiguratorSubmenus() ?: false

        /** A user's empty click closes the view shown over the configurator; true when one was. */
        fun consumeUserEmptyClick(): Boolean = global?.closeConfiguratorTopView() ?: false

        fun setPointsOfInformationDisplayed(displayed: Boolean) { poi?.onPointOfInformationEnabled(displayed) }
        fun setPointsOfConfigurationDisplayed(displayed: Boolean) { poi?.onPointOfConfigurationEnabled(displayed) }
    }
}
