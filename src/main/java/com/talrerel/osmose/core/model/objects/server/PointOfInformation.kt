package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A point of information placed on a product in the 3D scene: a title and a text shown when the
 * user taps it.
 */
class PointOfInformation(
    /** Id of the point on the server. */
    val id: Long,
    /** Its title. */
    val title: String,
    /** Its text. */
    val text: String,
) : Serializable
