package app.listeners

import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * Told when a shortcut tile of a home page is tapped.
 */
interface HomeShortcutListener {
    /** The user tapped [shortcut]. */
    fun onShortcutClicked(shortcut: HomePageShortcut)
}
