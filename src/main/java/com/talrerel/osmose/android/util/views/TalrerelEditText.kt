package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The app's text field.
 */
open class TalrerelEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs)
