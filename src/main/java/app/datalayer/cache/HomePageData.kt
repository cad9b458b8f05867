package app.datalayer.cache

import app.core.common.PhotoStyle
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.item.factory.DataLayer.DataLayerType
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * The home pages, built from the catalogue cache: one page per cached catalog, of the catalog's
 * id, showing the catalog's photo with its top categories as shortcuts (their names, subtitles,
 * photos and photo styles; the catalog's category photo style when a category has none). The
 * catalogue server sends no home page objects of its own.
 */
class HomePageData(instance: DataLayer) : BaseDataLayer(instance) {

    /** The home pages of every cached catalog, in the catalogs' order. Reads the cache. */
    fun all(): List<HomePage> = DataLayer.catalogs().getCatalogsNow(false).map(::homePageOf)

    /** The home page of id [id], null when no cached catalog has that id. Reads the cache. */
    fun find(id: Long): HomePage? = instance.catalogWithId(id)?.let(::homePageOf)

    private fun homePageOf(catalog: Catalog): HomePage {
        DataLayer.photos().loadPhotos(listOf(catalog))
        val categories = (instance.of(DataLayerType.CATEGORIES) as CategoryCache)
            .getRootCategories(catalog)
            .toList()
            .blockingGet()
        val defaultStyle = catalog.categoryPhotoStyle() ?: PhotoStyle.CENTER_CROP
        val shortcuts = categories.map {
            HomePageShortcut(it.id(), it.name(), it.subtitle(), it.photoStyle() ?: defaultStyle)
        }
        DataLayer.photos().loadPhotos(shortcuts)
        return HomePage(catalog.id, catalog.photo(), shortcuts)
    }
}
