/*
 * Forwards a click on a homepage shortcut view to the fragment's controller; kinds 0 and 1 act
 * alike, any other kind throws, and nothing happens while the controller is null.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.view.View
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

class ShortcutClickListener(
    private val kind: Int,
    private val fragment: SlideHomepageFragment,
    private val shortcut: HomePageShortcut
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 1 -> fragment.controller?.onShortcutClicked(shortcut)
            else -> throw NullPointerException()
        }
    }
}
