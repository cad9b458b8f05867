/*
 * Passes each page change on to every listener of the fragment's album controller, cast as
 * ChooserController; nothing happens while the fragment has no album controller.
 */
package datasheet.fragment.view

import app.chooser.controller.ChooserController
import app.photo.listener.BaseViewContract

class AlbumPhotoListener(private val recyclerLookup: RecyclerLookup) : BaseViewContract {
    override fun onPhotoChanged(photo: String, position: Int) {
        recyclerLookup.fragment.albumController?.let { controller ->
            for (listener in (controller as ChooserController).listeners.get()) {
                listener.onPositionChanged(position)
            }
        }
    }
}
