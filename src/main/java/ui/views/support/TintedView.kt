package ui.views.support

import android.content.res.ColorStateList
import android.util.AttributeSet

/** A view whose drawables, top color and background can be tinted. */
internal interface TintedView {
    /** Enumerates the button shapes that can be used. */
    enum class ButtonShape {
        /** Do not change the default button shape. */
        DEFAULT_SHAPE,

        OVAL,

        SLIGHTLY_ROUNDED,

        ROUNDED,

        ROUNDER
    }

    /** Enumerates the button styles that can be used. */
    enum class ButtonStyle {
        AMBER,

        CANCEL,

        /** Like [ButtonStyle.CANCEL], but stronger. */
        CANCEL_STRONGER,

        DARKER,

        /**
         * DEFAULT_STYLE is its own style, separate from NO_OVERRIDE, which leaves the default
         * color unchanged.
         */
        DEFAULT_STYLE,

        DIMMED,

        /** Do not change the default color. */
        NO_OVERRIDE,

        OPAQUE,

        OPAQUE_INVERSE,

        SPLASHSCREEN_CANCEL,

        SPLASHSCREEN_THEMABLE_NEUTRAL,

        THEMABLE_DEFAULT,

        THEMABLE_NEUTRAL,

        THEMABLE_NEUTRAL_OUTLINE,

        THEMABLE_OPAQUE,

        THEMABLE_VISUALIZATION,

        VALIDATE,

        WHITE_TRANSLUSCENT
    }

    /** Override the tint of the [Drawable]s displayed by the view.
     *
     * @param color the tint.
     */
    fun setDrawableTint(color: ColorStateList?)

    /** Override the top color of the view.
     *
     * @param color the top color.
     */
    fun setTopColor(color: ColorStateList?)

    /** Override the background tint of the view.
     *
     * @param tint the tint.
     */
    fun setBackgroundTint(tint: ColorStateList?)

    /** Indicate if the given attributes provide a custom top color.
     *
     * @param attrs the attributes to check.
     * @return `true` if there are no defined custom colors.
     */
    fun hasDefaultTopColor(attrs: AttributeSet?): Boolean
}
