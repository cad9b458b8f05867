package com.talrerel.osmose.core.controller.exceptions

/**
 * The device has too little free space for the files to download.
 */
class NotEnoughSpaceException(message: String) : Exception(message)
