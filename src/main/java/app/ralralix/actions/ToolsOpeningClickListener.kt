/*
 * Click handler that only sends the RALRALIX_TOOLS_OPENING event to
 * AppContextHolder.AnalyticsTracker, from inside the fragment's withView block; the clicked view
 * is ignored.
 */
package app.ralralix.actions

import android.view.View
import app.analytics.events.AppContextHolder
import app.analytics.tracking.EventType
import com.talrerel.osmose.android.activities.fragments.RalralixFragment

class ToolsOpeningClickListener(private val fragment: RalralixFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.withView {
            AppContextHolder.AnalyticsTracker
                .get()
                .send(EventType.RALRALIX_TOOLS_OPENING)
        }
    }
}
