package com.talrerel.osmose.core.controller.errors

/**
 * A failure while getting a 3D model ready (its files downloaded and prepared), wrapping the
 * error that caused it.
 */
class ModelErrorException(cause: Throwable) : RuntimeException(cause.message, cause)
