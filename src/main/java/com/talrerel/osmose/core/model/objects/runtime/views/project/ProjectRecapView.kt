package com.talrerel.osmose.core.model.objects.runtime.views.project

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * One line of a recap: a quantity of a configuration of a project.
 *
 * @property configuration the configuration the line shows.
 * @property quantity how many of it the line counts.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    private val project: Project,
    var quantity: Int,
) {
    /** The project the configuration belongs to. */
    fun project(): Project = project

    companion object {
        /** The line of one [configuration] of [project]. */
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView =
            ProjectRecapView(configuration, project, 1)
    }
}
