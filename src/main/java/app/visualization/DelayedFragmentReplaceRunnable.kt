/*
 * Delayed step that replaces the 3D fragment only when the pending capture produced no result.
 */
package app.visualization

class DelayedFragmentReplaceRunnable(val outer: AnimationEndAction) : Runnable {
    public override fun run() {
        val capture = outer.outer.holder
        if (capture.result == null) capture.fragment.showFragment(Replace3dFragmentAction)
    }
}
