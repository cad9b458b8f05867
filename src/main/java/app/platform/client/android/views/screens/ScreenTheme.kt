package app.platform.client.android.views.screens

import androidx.annotation.ColorRes
import com.talrerel.osmose.android.burov.R

/**
 * The colours of a screen of one section of the app.
 *
 * @property barColor the colour of the screen's bars.
 */
class ScreenTheme private constructor(@ColorRes val barColor: Int) {

    /** The sections of the app that have a theme of their own. */
    enum class Section(@ColorRes val barColor: Int) {
        CART(R.color.screen_theme_cart),
    }

    companion object {
        /** The theme of the screens of [section]. */
        fun forSection(section: Section): ScreenTheme = ScreenTheme(section.barColor)
    }
}
