package unnamed

import android.content.Context
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.parts.DialogManager
import app.dialogs.BaseDialog
import app.item.factory.DataLayer
import app.project.actions.ConfiguratorProjects
import app.registry.ConfiguratorRegistry

/**
 * The listener of the configurator's prompts to save the project before it closes: [prompt] 0 is
 * the new project's ("needs creation"), 1 the changed project's ("needs saving"). Save asks the
 * screen to name and create the new project, or saves the changed one and closes the
 * configurator; Close closes the configurator without saving.
 */
class ProjectSaveCallback(private val prompt: Int, @Suppress("unused") private val context: Context) : BaseDialog.DialogListener {

    private val type: DialogManager.DialogType
        get() = if (prompt == 0) DialogManager.DialogType.PROJECT_NEEDS_CREATION else DialogManager.DialogType.PROJECT_NEEDS_SAVING

    override fun onPositiveClicked(dialog: BaseDialog) {
        ConfiguratorControllerImpl.instance.dialogs.removeDialog(type)
        if (prompt == 0) {
            ConfiguratorControllerImpl.instance.showProjectCreationDialog()
        } else {
            DataLayer.AppContext.projectActions().save(ConfiguratorProjects.currentProject(), true) {
                ConfiguratorProjects.changes.reset()
                ConfiguratorRegistry.holder.get().configurator?.closeConfigurator()
            }
        }
    }

    override fun onNegativeClicked(dialog: BaseDialog) {
        ConfiguratorControllerImpl.instance.dialogs.removeDialog(type)
        ConfiguratorRegistry.holder.get().configurator?.closeConfigurator()
    }
}
