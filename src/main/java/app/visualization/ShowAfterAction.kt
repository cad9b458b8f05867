/*
 * Hands the animation-end step for the pending capture to the fragment's main view.
 */
package app.visualization

class ShowAfterAction(val holder: PendingCapture) : () -> Unit {
    public override fun invoke() {
        holder.fragment.withMainView(AnimationEndAction(this))
    }
}
