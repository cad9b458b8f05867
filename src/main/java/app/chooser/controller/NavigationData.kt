package app.chooser.controller

import android.content.Context

/**
 * What a navigation controller ([BaseNavigationControllerImpl]) shows: the screen's context, the
 * presenter of its navigation of items [I], and the states of its main buttons [B].
 */
open class NavigationData<I, B : Enum<B>>(buttonType: Class<B>) {
    /** The context of the screen the controller is bound to; null while unbound. */
    var context: Context? = null

    /** The navigation shown, or null before the controller made it. */
    var presenter: NavigationPresenter<I>? = null

    /** The states of the main buttons. */
    val buttons = ButtonStates(buttonType)

    /** The enabled and visible states of the buttons [B]; all enabled and visible at first. */
    class ButtonStates<B : Enum<B>>(type: Class<B>) {
        private val enabled = java.util.EnumSet.allOf(type)
        private val visible = java.util.EnumSet.allOf(type)

        /** Enables or disables [button]. */
        fun setEnabledState(button: B, isEnabled: Boolean) {
            if (isEnabled) enabled.add(button) else enabled.remove(button)
        }

        /** Whether [button] shows. */
        fun isVisible(button: B): Boolean = button in visible

        /** Whether [button] is enabled. */
        fun isActivated(button: B): Boolean = button in enabled

        /** Shows or hides [button]. */
        fun setVisibleState(button: B, isVisible: Boolean) {
            if (isVisible) visible.add(button) else visible.remove(button)
        }
    }
}
