package com.talrerel.osmose.core.model.objects.runtime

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

    /** Resets the instance; [unloadTheme] also forgets the loaded theme. */
    fun reset(unloadTheme: Boolean) {
        if (unloadTheme) {
            theme = null
        }
    }

    /** A copy holding the same theme. */
    internal fun copy(): ThemeInstance<T> = ThemeInstance<T>().also { it.theme = theme }
}
