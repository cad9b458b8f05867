package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import android.graphics.Bitmap
import java.io.Serializable

/**
 * The mask drawn over a capture: the strokes as text, and the image of it, either just drawn or
 * stored in a file.
 */
class CaptureMask : Serializable {
    private var id: Long = -1L

    /** The strokes of the mask, as text, or null when nothing is drawn. */
    var maskAsString: String? = null

    /** The image of the mask just drawn, not yet written to a file, or null. */
    @Transient
    var maskAsImage: Bitmap? = null

    /** Path of the file the image of the mask is stored in, or null. */
    var maskFile: String? = null
        private set

    /** A mask is valid when it has strokes and an image, drawn or stored. */
    val isValid: Boolean
        get() = maskAsString != null && (maskAsImage != null || maskFile != null)

    /** Id of the stored mask, -1 while it is not stored. */
    fun id(): Long = id

    /** Sets the id of the stored mask. */
    fun setId(id: Long) {
        this.id = id
    }

    /** The mask stored in the file at [path], with its strokes [maskAsString]. */
    fun setMask(path: String, maskAsString: String?) {
        maskFile = path
        this.maskAsString = maskAsString
        maskAsImage = null
    }

    /** Sets the file the image of the mask has been written to; the drawn image is dropped. */
    fun storedIn(path: String) {
        maskFile = path
        maskAsImage = null
    }

    /** Forgets the strokes, the image and the file; the id is kept. */
    fun cleanMask() {
        maskAsString = null
        maskAsImage = null
        maskFile = null
    }

    /** A copy of the mask with the same id. */
    fun copy(): CaptureMask = CaptureMask().also {
        it.id = id
        it.maskAsString = maskAsString
        it.maskAsImage = maskAsImage
        it.maskFile = maskFile
    }
}
