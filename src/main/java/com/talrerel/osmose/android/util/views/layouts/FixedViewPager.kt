package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A pager whose pages can be made again from its adapter. */
class FixedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Makes the pages again from the adapter, as it now gives them. */
    fun refresh() {
        adapter?.notifyDataSetChanged()
    }
}
