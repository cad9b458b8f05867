package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import java.io.File

/**
 * The app's text view.
 */
class TalrerelTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /** Draws the text with the font family [fontName] (such as "sans-serif-condensed"). */
    fun setFont(fontName: String) {
        typeface = Typeface.create(fontName, Typeface.NORMAL)
    }

    /** Draws the text with the font of [fontFile]; keeps the current font when it is null. */
    fun setFont(fontFile: File?) {
        fontFile?.let { typeface = Typeface.createFromFile(it) }
    }

    /** Sets the view up to draw an icon glyph: one line, centred, without the font's padding. */
    fun applyIconFont() {
        maxLines = 1
        gravity = Gravity.CENTER
        includeFontPadding = false
    }
}
