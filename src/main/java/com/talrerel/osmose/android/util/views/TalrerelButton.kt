package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.annotation.DrawableRes

/**
 * The app's button.
 */
class TalrerelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Button(context, attrs) {

    /**
     * Sets the drawables shown left of, above, right of and below the text, at their own size; 0
     * for none.
     */
    fun setDrawableLeft(@DrawableRes left: Int, @DrawableRes top: Int, @DrawableRes right: Int, @DrawableRes bottom: Int) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }
}
