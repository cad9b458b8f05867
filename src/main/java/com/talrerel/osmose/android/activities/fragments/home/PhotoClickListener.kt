package com.talrerel.osmose.android.activities.fragments.home

import android.view.View
import home.fragment.buttons.AnimateAction
import home.fragment.buttons.HomeFragment

/**
 * A tap on the photo of a home slide closes the panel open on the home screen, if any.
 */
class PhotoClickListener(private val fragment: SlideHomepageFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        (fragment.parentFragment as? HomeFragment)?.content(AnimateAction)
    }
}
