package app.sender

import ui.views.support.TintedView

import android.graphics.drawable.ColorDrawable
import android.widget.TextView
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

    /** Shows [text] in [textView], fading the old text out and the new one in. */
    fun setTextAnimated(textView: TextView, text: CharSequence) {
        textView.animate().cancel()
        if (textView.text.toString() == text.toString()) {
            textView.animate().alpha(1f).setDuration(TEXT_FADE_MS).start()
            return
        }
        textView.animate().alpha(0f).setDuration(TEXT_FADE_MS).withEndAction {
            textView.text = text
            textView.animate().alpha(1f).setDuration(TEXT_FADE_MS).start()
        }.start()
    }

    /** Stops the animations running on [view], leaving it where they left it. */
    fun stopAnimations(view: View) {
        view.animate().cancel()
        view.clearAnimation()
    }

    /**
     * Gives [view] a background of its colour with the corners of [radius] pixels rounded where
     * asked: top left, top right, bottom left, bottom right.
     */
    fun setRoundedBackground(view: View, radius: Float, topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        val background = GradientDrawable()
        val color = (view.background as? ColorDrawable)?.color
        if (color != null) background.setColor(color)
        val tl = if (topLeft) radius else 0f
        val tr = if (topRight) radius else 0f
        val bl = if (bottomLeft) radius else 0f
        val br = if (bottomRight) radius else 0f
        background.cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        view.background = background
    }

    /** Hides [view] at once: it stops its animations and becomes invisible. */
    fun hide(view: View) {
        stopAnimations(view)
        view.visibility = View.INVISIBLE
    }

    private const val TEXT_FADE_MS = 150L

    /** Hides the soft keyboard shown for [view]; nothing when [view] is null. */
    fun hideKeyboard(view: View?) {
        view ?: return
        val manager = view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Rounds the corners of [view]'s background by [radius] px: those of the top left, top right,
     * bottom right and bottom left as the flags say.
     */
    fun setRoundedCorners(view: View, radius: Float, topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
        fun r(rounded: Boolean) = if (rounded) radius else 0f
        view.background = android.graphics.drawable.GradientDrawable().apply {
            setColor((view.background as? ColorDrawable)?.color ?: android.graphics.Color.WHITE)
            cornerRadii = floatArrayOf(r(topLeft), r(topLeft), r(topRight), r(topRight), r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft))
        }
    }

    /** Shows [text] in [textView] at once; null shows nothing. */
    @JvmStatic
    fun setText(textView: TextView, text: CharSequence?) {
        textView.text = text ?: ""
    }

    /**
     * Draws [view]'s background as a button of [style] and [shape]: the opaque styles on the
     * opaque fill, the others on the neutral one; the oval shape as an oval, the others rounded.
     */
    @JvmStatic
    internal fun applyStyle(view: View, style: TintedView.ButtonStyle, shape: TintedView.ButtonShape) {
        val fill = when (style) {
            TintedView.ButtonStyle.OPAQUE, TintedView.ButtonStyle.OPAQUE_INVERSE, TintedView.ButtonStyle.THEMABLE_OPAQUE -> BackgroundStyle.Fill.OPAQUE
            else -> BackgroundStyle.Fill.THEMABLE_NEUTRAL
        }
        styleBackground(view, fill, if (shape == TintedView.ButtonShape.OVAL) BackgroundStyle.Shape.OVAL else BackgroundStyle.Shape.ROUNDED)
    }
}
