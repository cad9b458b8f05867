package com.talrerel.osmose.core.model.objects.server

import app.core.common.PhotoStyle
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import text.Pair
import java.io.Serializable

/**
 * A shortcut tile of a home page, leading to a category of the catalogue. Its photo is filed
 * under ("home_page_shortcut", [id]) in the documents.
 *
 * @property id the shortcut's id.
 * @property categoryId the category the shortcut leads to.
 */
class HomePageShortcut(
    val id: Long,
    val categoryId: Long,
    private val title: String,
    private val subtitle: String,
    private val photoStyle: PhotoStyle,
) : PhotoableSingle, Serializable {

    private var photo: Photo? = null

    /** The title of the tile; empty for none. */
    fun getTitle(): String = title

    /** The line under the title; empty for none. */
    fun getSubtitle(): String = subtitle

    /** How the photo fills the tile. */
    fun getPhotoStyle(): PhotoStyle = photoStyle

    override fun getFileableInfo(): Pair<String, Long> = Pair("home_page_shortcut", id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }
}
