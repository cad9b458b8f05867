package com.talrerel.osmose.android.activities.fragments.datasheet

import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler

/** Opens the datasheet's album on the photo tapped in the datasheet's strip. */
class AlbumPhotoClickListener(private val fragment: DatasheetFragment) : SimplePhotoAdapterRecycler.PhotoClickListener {
    override fun onPhotoClicked(position: Int) {
        fragment.openAlbum(position)
    }
}
