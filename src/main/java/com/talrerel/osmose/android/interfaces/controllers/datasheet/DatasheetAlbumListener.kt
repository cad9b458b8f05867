package com.talrerel.osmose.android.interfaces.controllers.datasheet

/**
 * Told by a [DatasheetController] to open or close the datasheet's full-screen photo album.
 */
interface DatasheetAlbumListener {

    /** Opens the album on the photo at [initialPosition]. */
    fun openAlbum(initialPosition: Int)

    /** Closes the album when it is open. */
    fun closeAlbum()
}
