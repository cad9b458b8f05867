package app.interfaces.dialogs

import app.project.state.ProjectHeader

/** Told when the user confirms the project creation dialog. */
fun interface ProjectCreationListener {
    /** The user confirmed the dialog: [header] holds the name and tags given. */
    fun onProjectCreated(header: ProjectHeader)
}
