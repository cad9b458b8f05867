package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * The photo of an object: a [Document] shown as a picture.
 */
class Photo(private val document: Document) : Serializable {
    /** The document holding the picture. */
    fun asDocument(): Document = document

    /** The address of the picture, null when the server gave none. */
    fun url(): String? = document.url()
}
