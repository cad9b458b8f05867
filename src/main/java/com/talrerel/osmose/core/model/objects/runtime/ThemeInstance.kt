package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTheme

/**
 * The theme a configuration has loaded for one kind of parts: its dressing theme or its assembly
 * theme.
 */
class ThemeInstance<T : BaseTheme<*>> internal constructor() {
    private var theme: T? = null

    /** The loaded theme, or null. */
    fun theme(): T? = theme

    /** Loads [theme]; its links then give the default parts of the configuration. */
    fun loadFrom(theme: T) {
        this.theme = theme
    }

    /** Loads [theme] while the stored configuration is rebuilt, before its parts are applied. */
    fun loadAtInitialization(theme: T) {
        loadFrom(theme)
    }

    /**
     * Applies [part] under the loaded theme: true when the theme links this part on the target
     * the part goes to, false when the part is not one of the theme's (or no theme is loaded).
     */
    fun applyPart(part: BasePart<*>): Boolean {
        val targetId = part.relationship().compatibility().targetId
        return theme?.links()?.any { it.itemId() == part.id() && it.targetId() == targetId } ?: false
    }

    /** Resets the instance; [unloadTheme] also forgets the loaded theme. */
    fun reset(unloadTheme: Boolean) {
        if (unloadTheme) {
            theme = null
        }
    }

    /** A copy holding the same theme. */
    internal fun copy(): ThemeInstance<T> = ThemeInstance<T>().also { it.theme = theme }
}
