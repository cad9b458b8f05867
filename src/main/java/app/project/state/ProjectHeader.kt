/*
 * Serializable summary of a project's header fields, which starts as pending and is filled either
 * from a loaded Project or by merging in another header.
 */
package app.project.state

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

class ProjectHeader : Serializable {
    var photo: String? = null
    var name: String = ""
    var isPending: Boolean = true

    var customerTag: LocalTag? = null
    var userLoginTag: LocalTag? = null

    /**
     * isPending is always copied, but other fields only when present, so a merge never clears a
     * photo, name or tag that is already set.
     */
    fun mergeFrom(toMerge: ProjectHeader) {
        isPending = toMerge.isPending
        if (toMerge.photo != null) {
            photo = toMerge.photo
        }
        if (toMerge.name.isNotEmpty()) {
            name = toMerge.name
        }
        if (toMerge.customerTag != null) {
            customerTag = toMerge.customerTag
        }
        if (toMerge.userLoginTag != null) {
            userLoginTag = toMerge.userLoginTag
        }
    }

    /**
     * Unlike mergeFrom, this overwrites every field from the project and marks the header as no
     * longer pending.
     */
    fun fromProject(project: Project) {
        isPending = false
        photo = project.photo()
        name = project.name()
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        userLoginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
    }
}
