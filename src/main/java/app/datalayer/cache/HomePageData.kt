package app.datalayer.cache

import app.core.common.PhotoStyle
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * Reads the home pages that the catalogue server sent, with their shortcuts, from the catalogue
 * cache, and loads the photos of both. It keeps nothing: every call queries the tables.
 */
class HomePageData(instance: DataLayer) : BaseDataLayer(instance) {

    /** The home pages, by position, each with its shortcuts by position. Reads the cache. */
    fun all(): List<HomePage> {
        val cache = cacheManager().homePages()
        val shortcuts = HashMap<Long, MutableList<HomePageShortcut>>()
        cache.shortcuts().use { cursor ->
            while (cursor.moveToNext()) {
                // A shortcut without a known photo style fills its tile, cropped.
                val style = PhotoStyle.fromValue(cursor.getString(4)) ?: PhotoStyle.CENTER_CROP
                shortcuts.getOrPut(cursor.getLong(1)) { ArrayList() }.add(
                    HomePageShortcut(cursor.getLong(0), cursor.getLong(5), cursor.getString(2), cursor.getString(3), style)
                )
            }
        }
        val pages = ArrayList<HomePage>()
        cache.pages().use { cursor ->
            while (cursor.moveToNext()) {
                pages.add(HomePage(cursor.getLong(0), shortcuts[cursor.getLong(0)].orEmpty()))
            }
        }
        DataLayer.photos().loadPhotos(pages + pages.flatMap { it.getShortcuts() })
        return pages
    }

    /** The home page of id [id], null when the cache has none of that id. Reads the cache. */
    fun find(id: Long): HomePage? = all().firstOrNull { it.id == id }
}
