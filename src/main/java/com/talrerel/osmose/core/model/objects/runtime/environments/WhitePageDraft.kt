package com.talrerel.osmose.core.model.objects.runtime.environments

import java.io.File

/**
 * The white page photo being taken for a project, before it becomes its white page capture: the
 * photo's file, once taken.
 */
class WhitePageDraft {
    /** The photo taken, or null. */
    var photo: File? = null

    /** Writes this draft into [target]. */
    fun copyIn(target: WhitePageDraft) {
        target.photo = photo
    }
}
