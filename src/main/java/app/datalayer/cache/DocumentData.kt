package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.Document

/**
 * Reads the documents of the catalogue cache. It keeps nothing: every call queries the table.
 */
class DocumentData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The documents of one of the file types [type] ("ttf", "model"...) attached to one of the
     * objects of ids [id], filed under [category] when it is not null, in the order they were
     * cached. Empty when none matches.
     */
    fun documentsOf(type: Collection<String>, id: Collection<Long>, category: String? = null): List<Document> =
        cacheManager().documents().query(type, id, category).use { cursor ->
            val documents = ArrayList<Document>()
            while (cursor.moveToNext()) {
                // Columns: row id, server id, url, file type, fileable type and id, category,
                // directory, size, modified date.
                documents.add(
                    Document(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getNullableString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getLong(5),
                        cursor.getNullableString(6),
                        cursor.getNullableString(7),
                        cursor.getLong(8),
                        cursor.getLong(9),
                    )
                )
            }
            documents
        }
}
