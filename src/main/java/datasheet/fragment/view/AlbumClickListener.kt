package datasheet.fragment.view

import android.view.View
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

class AlbumClickListener(private val recyclerLookup: FurnitureAlbumFragment) : View.OnClickListener {
    /**
     * Has the datasheet close the album; does nothing once the fragment is detached.
     */
    override fun onClick(v: View) {
        recyclerLookup.controller?.closeAlbum()
    }
}
