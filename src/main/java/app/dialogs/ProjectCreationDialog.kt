/*
 * A non-cancelable form dialog that creates a project from a prefilled one. The caller builds it
 * with create(), which stores the prefilled Project in the arguments, and registers a listener
 * with setCreationListener. configureDialog inflates the form and lets ProjectFormHelper fill
 * inputFields and attach suggestions. On the positive button, the name is checked first. Only a
 * non-empty name leads to a new ProjectHeader being filled from the form and handed to the
 * listener.
 */
package app.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.interfaces.dialogs.ProjectCreationListener
import app.project.state.ProjectHeader
import app.sender.ProjectFormHelper
import app.sender.ProjectFormHelper.InputType
import com.talrerel.osmose.android.util.AppHelpers
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.runtime.Project

internal class ProjectCreationDialog : BaseDialog() {

    /**
     * Read on first access, so the arguments set by create() must be in place by then; without
     * them the !! throws.
     */
    private val projectLazy: Lazy<Project> =
            lazy { arguments!!.getSerializable(PROJECT_CREATION_PROJECT_KEY) as Project }

    private var creationListener: ProjectCreationListener? = null
    /**
     * Filled by ProjectFormHelper.initInputs in configureDialog and keyed by field type;
     * onPositiveButtonClicked requires a NAME entry to be present.
     */
    private val inputFields = HashMap<InputType, EditText>()

    fun setCreationListener(creationListener: ProjectCreationListener) {
        this.creationListener = creationListener
    }

    override fun configureDialog(builder: AlertDialog.Builder) {
        // Back presses and touches outside do not close the dialog, so it only closes through its
        // buttons.
        isCancelable = false

        // inflate view content
        val inflater = LayoutInflater.from(requireContext())
        // Inflated without a parent; the view is attached later through builder.setView.
        val view = inflater.inflate(R.layout.dialog_project_creation, null, false) as ViewGroup

        // initialize input fields
        ProjectFormHelper.initInputs(project, this.inputFields, view, true)

        // initialize suggestions
        ProjectFormHelper.initSuggestions(subscriptionHelper, context!!, project, this.inputFields)

        // assign view to builder
        builder.setView(view)
    }

    private val project: Project
        get() = projectLazy.value

    override fun onPositiveButtonClicked(): Boolean {
        // A project needs a name: an empty one keeps the dialog open, with an error under the field.
        val nameInput = inputFields[InputType.NAME]!!
        // The error is set on every tap, so a message from an earlier empty attempt is cleared
        // once a name is typed. The EditText's grandparent is assumed to be the TextInputLayout.
        val emptyName = nameInput.text.isEmpty()
        (nameInput.parent.parent as TextInputLayout).error =
                if (emptyName) AppHelpers.getString(nameInput.context, R.string.error_empty_name) else null
        if (emptyName) {
            return false
        }

        // A fresh header is built on each successful tap; the prefilled project and the inputs are
        // handed to applyInputsTo together with it.
        val project = ProjectHeader()

        // apply input form data to the new project
        ProjectFormHelper.applyInputsTo(project, this.project, this.inputFields)

        // send event to listener
        creationListener!!.onProjectCreated(project)
        return true
    }

    override fun clearListeners() {
        super.clearListeners()
        // Drops the listener reference together with the base class's own listeners.
        creationListener = null
    }

    internal companion object Factory {
        private const val PROJECT_CREATION_PROJECT_KEY = "PROJECT_CREATION_PROJECT_KEY"

        /**
         * @param project Prefilled project object values
         * @return A new instance of [ProjectCreationDialog]
         */
        fun create(context: Context, project: Project): ProjectCreationDialog {
            val projectCreationDialog = ProjectCreationDialog()
            val bundle = Bundle()
            bundle.putBoolean("DestructiveModeKey", false)
            bundle.putString("TitleKey", AppHelpers.getString(context, R.string.project))
            bundle.putString("PositiveTextKey", AppHelpers.getString(context, R.string.save))
            bundle.putSerializable(PROJECT_CREATION_PROJECT_KEY, project)
            projectCreationDialog.arguments = bundle
            return projectCreationDialog
        }
    }
}
