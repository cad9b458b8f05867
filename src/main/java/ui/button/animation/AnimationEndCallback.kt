/*
 * Function object that forwards each invocation to its owner's onEnd.
 */
package ui.button.animation

class AnimationEndCallback(private val owner: ButtonRevealAnimation) : () -> Unit {
    override fun invoke() = owner.onEnd()
}
