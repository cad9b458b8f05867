package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import text.Pair
import java.io.Serializable

/**
 * A page of the home screen, as the catalogue server sends it: a photo across the screen and
 * shortcut tiles laid over it. Its photo is filed under ("home_page", [id]) in the documents.
 *
 * @property id the id the page is found again by.
 */
class HomePage(
    val id: Long,
    private val shortcuts: List<HomePageShortcut>,
) : PhotoableSingle, Serializable {

    private var photo: Photo? = null

    /** The shortcut tiles, in the order they are laid out. */
    fun getShortcuts(): List<HomePageShortcut> = shortcuts

    override fun getFileableInfo(): Pair<String, Long> = Pair("home_page", id)

    /** The photo across the page, null when there is none. */
    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }
}
