package app.sender

import android.animation.ObjectAnimator
import android.view.View

/** Makes the animators of views' properties. */
object AnimatorManager {

    /** The view properties that animate. */
    enum class Property(val propertyName: String) {
        /** The view's opacity. */
        ALPHA("alpha"),
    }

    /** An animator of [view]'s [property] from [from] to [to]. */
    @JvmStatic
    fun floatAnimator(view: View, property: Property, from: Float, to: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, property.propertyName, from, to)
}
