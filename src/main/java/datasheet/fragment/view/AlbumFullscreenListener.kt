package datasheet.fragment.view

import app.chooser.controller.ChooserController
import app.photo.listener.BaseViewContract
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment.FurnitureAlbumView

class AlbumFullscreenListener(private val recyclerLookup: RecyclerLookup, view: FurnitureAlbumView) : BaseViewContract {
    /**
     * This throws if the fragment has no chooser controller.
     */
    override fun onPhotoChanged(photo: String, position: Int) {
        (recyclerLookup.fragment.chooserController!! as ChooserController).notifyChanged()
    }
}
