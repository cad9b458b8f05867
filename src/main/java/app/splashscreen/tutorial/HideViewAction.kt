/*
 * Hides the tutorial root with View.GONE; does nothing when no view is bound.
 */
package app.splashscreen.tutorial

import android.view.View

class HideViewAction(private val tutorial: SplashScreenTutorial) : () -> Unit {
    override fun invoke() {
        tutorial.view?.root?.let { it.visibility = View.GONE }
    }
}
