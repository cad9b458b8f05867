/*
 * Plays a splash-screen tutorial: displayTutorial shows an asset GIF and fades the root in, while
 * hideTutorial and fadeOutTutorial fade it out over the same 600 ms. The fields view, isEnabled
 * and isSkipped are set from outside, and displayTutorial and hideTutorial do nothing until both
 * view and isEnabled are set.
 */
package app.splashscreen.tutorial

import android.net.Uri
import android.view.View
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Tutorial shown on the splash screen, backed with a [SplashScreenTutorialView].
 * Nothing is shown unless [isEnabled] is `true` and a [view] is bound.
 */
class SplashScreenTutorial(private val splashScreen: SplashScreenActivity) {

    /** Shows the tutorial animation, unless the tutorial was skipped. */
    fun displayTutorial() = ifReady {
        // Checked only when displayTutorial runs; a skip that arrives later is handled by
        // fadeOutTutorial instead.
        if (isSkipped) {
            return@ifReady
        }
        // If the image view is missing, neither the GIF nor the fade-in runs.
        view?.tutorialImage?.let { imageView ->
            Glide.with(splashScreen)
                .load(
                    Uri.parse("file:///android_asset/tuto_splashscreen.gif"),
                )
                .into(imageView)

            // Prepare root view
            view?.root?.let { root ->
                ViewAnimator.of(root, AnimationStyle.ALPHA_OUT).apply {
                    // Making the root transparent at once first means the 600 ms fade-in starts
                    // from invisible.
                    type = AnimationType.INSTANT
                    start()
                }
                ViewAnimator.of(root, AnimationStyle.ALPHA_IN).apply {
                    duration = INTRO_ANIMATION_MS
                    start()
                }
            }
        }
    }

    /**
     * Unlike a direct fadeOutTutorial call, this does nothing while disabled or unbound.
     */
    fun hideTutorial() = ifReady { fadeOutTutorial() }

    fun fadeOutTutorial() {
        view?.root?.let {
            ViewAnimator.of(it, AnimationStyle.ALPHA_OUT).apply {
                duration = INTRO_ANIMATION_MS
                start()
            }
        }
    }

    private fun ifReady(block: () -> Unit) {
        if (isEnabled && view != null) {
            block.invoke()
        }
    }

    var view: SplashScreenTutorialView? = null
    var isEnabled: Boolean = false
    var isSkipped: Boolean = false

    /** Lazily bound views of the tutorial. */
    class SplashScreenTutorialView(root: View) : FragmentViewContent(root) {
        /**
         * Resolved on first access and then reused; a missing view gives null.
         */
        val tutorialImage: TalrerelImageView? by lazy {
            findView(
                R.id.splashscreen_tutorial_image,
            ) as TalrerelImageView?
        }
        val skipButton: View? by lazy { findView(R.id.splashscreen_tutorial_skip) }
    }

    companion object {
        private const val INTRO_ANIMATION_MS = 600L
    }
}
