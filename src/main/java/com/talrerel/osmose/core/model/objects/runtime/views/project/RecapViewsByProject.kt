package com.talrerel.osmose.core.model.objects.runtime.views.project

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The recap lines of one [project]. */
class RecapViewsByProject(
    private val project: Project,
    private val items: List<ProjectRecapView>,
) {
    /** The project of the lines. */
    fun project(): Project = project

    /** The lines, in order. */
    fun items(): List<ProjectRecapView> = items
}
