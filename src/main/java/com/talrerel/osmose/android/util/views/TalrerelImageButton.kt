package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * The app's image button.
 */
class TalrerelImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs)
