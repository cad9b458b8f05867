package com.talrerel.osmose.core.model.interfaces.photos

import com.talrerel.osmose.core.model.objects.server.Photo
import text.Pair

/**
 * An object that has at most one photo. The photo loader finds the photo among the documents
 * through [getFileableInfo] and hands it back through [setPhoto].
 */
interface PhotoableSingle {
    /**
     * The fileable type and id the object's photo is filed under in the documents, for example
     * ("shade", 12).
     */
    fun getFileableInfo(): Pair<String, Long>

    /** The object's photo, or null when it has none or none was loaded yet. */
    fun photo(): Photo?

    /** Sets the object's photo; null removes it. */
    fun setPhoto(photo: Photo?)
}
