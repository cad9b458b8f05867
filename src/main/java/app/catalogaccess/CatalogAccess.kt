package app.catalogaccess

import app.database.refresh.APIContent

/**
 * A catalogue access the user may pick: the part of the server's catalogue the download brings.
 *
 * @property id the access's id on the server
 * @property name the access's name, as the list shows it
 */
data class CatalogAccess(val id: Long, val name: String) {

    companion object {
        /**
         * The access that [content], one object of `api/catalog_access`, describes.
         *
         * @throws NullPointerException if the object has no "id"
         */
        fun from(content: APIContent): CatalogAccess =
            CatalogAccess(content.getLong("id")!!, content.getStringOrEmpty("name"))
    }
}
