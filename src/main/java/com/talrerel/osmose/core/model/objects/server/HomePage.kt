package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A page of the home screen: a photo across the screen and shortcut tiles laid over it.
 *
 * @property id the id the page is found again by.
 */
class HomePage(
    val id: Long,
    private val photo: Photo?,
    private val shortcuts: List<HomePageShortcut>,
) : Serializable {

    /** The photo across the page, null when there is none. */
    fun photo(): Photo? = photo

    /** The shortcut tiles, in the order they are laid out. */
    fun getShortcuts(): List<HomePageShortcut> = shortcuts
}
