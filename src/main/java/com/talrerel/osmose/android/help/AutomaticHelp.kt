package com.talrerel.osmose.android.help

import android.content.Context

/**
 * Remembers which screens' help was shown, so that a screen shows its help by itself only the
 * first time. What is remembered stays in the app's preferences across launches.
 */
object AutomaticHelp {
    private const val PREFERENCES = "automatic_help"

    /**
     * Whether the help [helpId] is still to be shown by itself: it was never shown.
     */
    fun shouldDisplay(context: Context, helpId: String): Boolean =
        !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(helpId, false)

    /**
     * Remembers that the help [helpId] was shown.
     */
    fun markDisplayed(context: Context, helpId: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(helpId, true).apply()
    }
}
