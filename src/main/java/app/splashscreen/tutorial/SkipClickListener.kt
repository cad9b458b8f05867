package app.splashscreen.tutorial

import android.os.Bundle
import android.view.View

/** Skips the tutorial and fades it out when clicked. */
class SkipClickListener(private val tutorial: SplashScreenTutorial, bundle: Bundle) :
    View.OnClickListener {

    /**
     * The flag is set first, so every later displayTutorial call does nothing.
     */
    override fun onClick(view: View) {
        tutorial.isSkipped = true
        tutorial.fadeOutTutorial()
    }
}
