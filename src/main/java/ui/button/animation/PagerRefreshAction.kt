/*
 * Function object that refreshes the given FixedViewPager each time it is invoked.
 */
package ui.button.animation

import com.talrerel.osmose.android.util.views.layouts.FixedViewPager

class PagerRefreshAction(private val pager: FixedViewPager) : () -> Unit {
    override fun invoke() {
        pager.refresh()
    }
}
