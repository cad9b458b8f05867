/*
 * Reveals a button of a TalrerelButtonLayout and reports when the reveal is done. When the source
 * and target buttons differ, the source view first gets the layout's own animation type started
 * reversed with INSTANT timing, then slides in from the side that matches the layout's position.
 * In every case the view is faded in from zero alpha, and the fade's end calls onEnd through
 * AnimationEndCallback. The imports are aliased: AnimationType here means AnimationStyle, and
 * AnimationTiming means app.sender.AnimationType.
 */
package ui.button.animation

import android.view.animation.OvershootInterpolator
import app.sender.AnimationType as AnimationTiming
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.AnimationStyle as AnimationType
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

class ButtonRevealAnimation(
    private val layout: TalrerelButtonLayout,
    private val sourceButton: TalrerelButtonLayout.ButtonItem,
    private val targetButton: TalrerelButtonLayout.ButtonItem,
    val onEnd: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The != check uses ButtonItem equality, and equal buttons skip the reset and the slide,
        // so only the fade runs.
        if (sourceButton != targetButton) {
            // Instantly apply the layout's animation in reverse
            ViewAnimator.of(sourceButton.view, TalrerelButtonLayout.animationTypeOf(layout)).apply {
                reversed = true
                type = AnimationTiming.INSTANT
            }.start()

            // Animate reveal
            val selectedFrom = when (layout.position) {
                TalrerelButtonLayout.Position.LEFT, TalrerelButtonLayout.Position.RIGHT -> AnimationType.FROM_SIDE_HORIZONTAL
                TalrerelButtonLayout.Position.TOP, TalrerelButtonLayout.Position.BOTTOM -> AnimationType.FROM_SIDE_VERTICAL
            }
            ViewAnimator.of(sourceButton.view, selectedFrom).apply {
                interpolator = OvershootInterpolator(1.2f)
                duration = 250
            }.start()
        }

        // Fade the button in
        sourceButton.view.alpha = 0f
        ViewAnimator.of(sourceButton.view, AnimationType.ALPHA_IN).apply {
            duration = 250
            // Inside apply, onEnd names the animator's property rather than this class's, so the
            // owner is passed explicitly; only the fade carries the callback, so onEnd runs once
            // per reveal.
            onEnd = AnimationEndCallback(this@ButtonRevealAnimation)
        }.start()
    }
}
