package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The app's list view: a [RecyclerView] that a
 * [ui.recycler.selection.RecyclerBuilderController] sets up.
 */
class TalrerelRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
