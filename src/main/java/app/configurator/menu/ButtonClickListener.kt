/*
 * Reports a click to analytics using the buttonInput of the button this listener was created for;
 * the clicked view is ignored.
 */
package app.configurator.menu

import android.view.View
import app.analytics.events.AppContextHolder

class ButtonClickListener(
    private val buttons: ButtonsManager.Buttons
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppContextHolder.AnalyticsTracker.get().trackButtonClick(buttons.buttonInput)
    }
}
