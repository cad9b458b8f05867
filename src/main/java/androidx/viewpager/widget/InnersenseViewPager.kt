package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The app's pager of full-screen pages (the datasheet's album), declared in its layouts.
 */
open class InnersenseViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
