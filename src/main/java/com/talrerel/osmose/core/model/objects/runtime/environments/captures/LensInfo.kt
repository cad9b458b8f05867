package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import java.io.Serializable

/**
 * The lens of a camera.
 *
 * @property focalLength focal length, in millimetres.
 * @property sensorHeight height of the sensor, in millimetres.
 */
data class LensInfo(val focalLength: Double, val sensorHeight: Double) : Serializable
