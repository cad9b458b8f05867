package datasheet.fragment.view

import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment

/** Where a photo pager's listener finds the album [fragment] that shows the pager. */
class RecyclerLookup(
    /** The album fragment showing the pager. */
    val fragment: FurnitureAlbumFragment,
)
