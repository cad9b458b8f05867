package com.talrerel.osmose.core.model.objects.runtime

import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3

/**
 * Where a configuration or one of its parts is placed: its [translation] and its [rotation].
 */
class Transformations(
    /** The translation. */
    @JvmField val translation: Vector3,
    /** The rotation. */
    @JvmField val rotation: Quaternion,
)
