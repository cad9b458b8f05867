package datasheet.fragment.view

import app.photo.listener.BaseViewContract
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment.FurnitureAlbumView

class AlbumFullscreenListener(private val recyclerLookup: FurnitureAlbumFragment, view: FurnitureAlbumView) : BaseViewContract {
    /**
     * Keeps the shown page as the album's start page, so a recreated album opens on it.
     */
    override fun onPhotoChanged(photo: String, position: Int) {
        recyclerLookup.arguments?.putInt("INITIAL_POSITION_KEY", position)
    }
}
