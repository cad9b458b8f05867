package com.talrerel.osmose.android.util.ui

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import com.talrerel.osmose.android.burov.R

/** How a view's background is drawn: its [Fill] and its [Shape]. */
object BackgroundStyle {

    /** What fills a background. */
    enum class Fill(
        /** The colour of the fill. */
        @ColorRes val colorRes: Int,
    ) {
        /** An opaque light fill. */
        OPAQUE(R.color.grey_0),

        /** The neutral colour of the theme. */
        THEMABLE_NEUTRAL(R.color.list_divider_light),
    }

    /** The outline of a background. */
    enum class Shape(
        /** The [GradientDrawable] shape drawn. */
        val drawableShape: Int,
        /** The radius of the corners, in dp. */
        val cornerRadiusDp: Float,
    ) {
        /** A rectangle with rounded corners. */
        ROUNDED(GradientDrawable.RECTANGLE, 8f),

        /** An oval, a circle in a square view. */
        OVAL(GradientDrawable.OVAL, 0f),
    }
}
