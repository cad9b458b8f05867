package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import java.io.Serializable

/**
 * A picture of a project's environment that the 3D scene is placed on: a user photo or a white
 * page picture.
 */
abstract class BaseCapture protected constructor(private val type: CaptureType) : Serializable {
    private var id: Long = -1L

    /** Path of the picture as edited, or null. */
    var photo: String? = null

    /** Path of the picture as taken, or null. */
    var originalPhoto: String? = null

    /** Id of the stored capture, -1 while it is not stored. */
    fun id(): Long = id

    /** Sets the id of the stored capture. */
    fun setId(id: Long) {
        this.id = id
    }

    /** Kind of the capture. */
    fun type(): CaptureType = type

    /** Kinds of captures, each stored in its own table. */
    enum class CaptureType {
        /** A photo the user took. */
        USER,

        /** A picture of a white page, used to measure the room. */
        WHITEPAGE,
    }
}
