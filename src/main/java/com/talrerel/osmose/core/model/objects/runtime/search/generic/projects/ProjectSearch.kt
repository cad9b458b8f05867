package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects

import java.io.Serializable

/**
 * The values the user searches projects with. The project provider turns them into its query.
 */
class ProjectSearch : Serializable {
    /** Text searched in project names; blank for none. */
    var text: String = ""

    /** Whether a text is searched. */
    fun hasText(): Boolean = text.isNotBlank()
}
