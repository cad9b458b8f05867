package app.ui

import java.io.File

/**
 * Hands what the configurator's photo tools give back to its screen.
 */
object ResultDispatcher {

    /** A picture a photo tool gave, [file], to be shown over the 3D view. */
    class Result(
        /** The picture's file. */
        val file: File
    )
}
