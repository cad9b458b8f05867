package com.talrerel.osmose.android.activities.fragments.datasheet

import androidx.recyclerview.widget.RecyclerView
import datasheet.fragment.view.DatasheetFragmentView

/** Moves the datasheet's top photo as its list scrolls (the parallax effect of [view]). */
class AlbumPhotoListener(private val view: DatasheetFragmentView) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        view.scrollChanged(dy)
    }
}
