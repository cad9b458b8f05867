package app.sender

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.talrerel.osmose.android.util.ui.BackgroundStyle

/** Styles the app's views. */
object ViewHelper {

    /**
     * How the items of a list are drawn: their background ([backgroundType] of [shape], coloured
     * [backgroundColor] when set) and the dividers between them.
     */
    class Style {
        /** What fills the items' background. */
        var backgroundType: BackgroundStyle.Fill = BackgroundStyle.Fill.OPAQUE

        /** The outline of the items' background. */
        var shape: BackgroundStyle.Shape = BackgroundStyle.Shape.ROUNDED

        /** The colour of the items' background; the fill's own colour when null. */
        var backgroundColor: ColorStateList? = null

        /** Whether dividers separate the items. */
        var showDividers: Boolean = false

        /** Whether a divider follows the last item too. */
        var showLastDivider: Boolean = false

        /** The colour of the dividers. */
        var dividerColor: ColorStateList? = null

        /** The thickness of the dividers, in pixels. */
        var dividerHeight: Int = 0
    }

    /** Draws [view]'s background as [fill] says, in [shape], coloured [color] when set. */
    @JvmStatic
    @JvmOverloads
    fun styleBackground(view: View, fill: BackgroundStyle.Fill, shape: BackgroundStyle.Shape, color: ColorStateList? = null) {
        val background = GradientDrawable()
        background.shape = shape.drawableShape
        background.cornerRadius = shape.cornerRadiusDp * view.resources.displayMetrics.density
        background.color = color ?: ColorStateList.valueOf(view.context.getColor(fill.colorRes))
        view.background = background
    }

    /** Runs [action] once [view] has been laid out: at its next layout pass. */
    @JvmStatic
    fun runWhenLaidOut(view: View, action: () -> Unit) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }
}
