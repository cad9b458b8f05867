/*
 * Finishes a 3D mode switch when its animation ends: the menu resets its containers for the target
 * mode, then the callback runs.
 */
package app.configurator.menu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal class ModeSwitchAnimationListener(
    private val menu: ButtonsManager,
    private val buttonContainer: TalrerelButtonContainer,
    private val mode3d: Mode3d,
    private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The reset comes first, so onEnd always runs after the containers have been reset for
        // mode3d.
        menu.resetContainers(buttonContainer, mode3d)
        onEnd.invoke()
    }
}
