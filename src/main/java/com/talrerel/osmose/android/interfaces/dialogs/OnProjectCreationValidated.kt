package com.talrerel.osmose.android.interfaces.dialogs

import app.project.state.ProjectHeader

/** Told when the user confirms the name and details of a project to create. */
interface OnProjectCreationValidated {
    /** The user confirmed [creationInfo], the new project's header. */
    fun onCreationInfoValidated(creationInfo: ProjectHeader)
}
