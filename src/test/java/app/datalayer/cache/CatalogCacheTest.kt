/*
 * Feeds server-shaped maps through each cache table's add, inserts the resulting rows into the
 * shared cache database and runs afterAdd, then reads the records back through the catalog,
 * category, furniture, shade, theme, capture, field and home page data layers. Each test starts
 * from freshly created tables, so it reads back only what it stored. Stores run parent-first,
 * since later records point at earlier ones by id, such as furniture by catalog_id and
 * category_id.
 */
package app.datalayer.cache

import app.cache.CacheDatabase
import app.core.common.PhotoStyle
import app.cache.table.CompanyCache
import app.cache.table.DressingCache
import app.cache.table.TagLinkCache
import app.cache.table.ThemeLinkCache
import app.database.refresh.APIContent
import app.database.table.manager.CacheInterface
import app.datalayer.fill.FillMode
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import database.Caches
import database.managers.cache.CacheManagerImpl
import io.reactivex.rxjava3.core.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server's content stored through the cache tables, read back through the data layers. */
@RunWith(RobolectricTestRunner::class)
class CatalogCacheTest {

    /**
     * The one cache manager that every store and data-layer read in this class goes through.
     */
    private val manager = Caches.FurnitureCache.manager()
    /**
     * A single GET call reused for every store; only the maps passed to store vary between
     * records.
     */
    private val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, "objects", null, emptyMap(), null, null)

    @Before
    fun openEmptyCache() {
        // Before each test the database is initialised and onCreate builds its tables. The
        // catalogs data layer is invalidated so reads do not start from catalogs held over from an
        // earlier test.
        CacheDatabase.init(RuntimeEnvironment.getApplication())
        (manager as CacheManagerImpl).onCreate()
        DataLayer.catalogs().invalidate()
    }

    /** Stores [items] as the download does: the table maps them to rows, which are inserted. */
    private fun store(table: Any, vararg items: Map<String, Any>) {
        val cache = table as CacheInterface
        // add turns each map, wrapped as APIContent flagged true, into rows;
        // toList().blockingGet() gathers them all before insertAll writes them in one go.
        val rows = cache.add(call, Flowable.fromIterable(items.map { APIContent(it, true) })).toList().blockingGet()
        manager.database.insertAll(rows)
        // afterAdd runs only once the rows are inserted, with the FULL mode and no extra
        // parameters. blockingAwait waits for it, so the reads that follow see its result.
        cache.afterAdd(ApiMode.FULL, emptyMap()).blockingAwait()
    }

    private fun catalog(id: Long, name: String, companyId: Long) = mapOf(
        "id" to id, "name" to name, "company_id" to companyId, "currency" to "EUR",
        "measurement_system" to "metric", "visualization_mode" to "viewer",
    )

    private fun category(id: Long, name: String, parentId: Long? = null) = buildMap<String, Any> {
        put("id", id); put("name", name); put("catalog_id", 1L); put("position", id)
        // parent_id is put only when given, so a root category's map has no parent_id key at all.
        parentId?.let { put("parent_id", it) }
    }

    @Test
    fun catalogsAndTheirCompanyComeBack() {
        // Catalog 2 is stored before catalog 1, so the expected order Living, Outdoor shows that
        // the read does not follow insertion order.
        store(manager.catalogs(), catalog(2, "Outdoor", 7), catalog(1, "Living", 7))
        // Company 7 is the id both catalogs carry in company_id, and the one getCompanyOf is
        // expected to return for Living.
        store(CompanyCache(manager, null), mapOf("id" to 7L, "display_catalog_background" to true, "display_price" to true))

        val catalogs = DataLayer.catalogs().getCatalogsNow(false)
        assertEquals(listOf("Living", "Outdoor"), catalogs.map { it.name() })
        assertEquals(1L, DataLayer.catalogs().mainCatalog(false)!!.id)
        val company = CompanyCache(manager, null).getCompanyOf(catalogs[0])!!
        assertTrue(company.displayCatalogBackground())
    }

    @Test
    fun categoriesListRootsOnceThenChildrenAndTheirFurniture() {
        store(manager.catalogs(), catalog(1, "Living", 7))
        // Corner sofas has parent 10 (Sofas); its position equals its id, as for every category
        // built here.
        store(manager.categories(), category(10, "Sofas"), category(11, "Chairs"), category(12, "Corner sofas", 10))
        store(manager.furnitures(), mapOf("id" to 100L, "name" to "Oslo", "reference" to "OS-1", "catalog_id" to 1L, "category_id" to 12L))
        val catalog = DataLayer.catalogs().mainCatalog(false)!!
        val categories = DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache

        val roots = categories.getRootCategories(catalog).toList().blockingGet()
        // Roots come back in position order, which here is also id order: Sofas (10) before Chairs
        // (11), not by name. The child Corner sofas is left out.
        assertEquals(listOf("Sofas", "Chairs"), roots.map { it.name() })
        val children = categories.getChildCategories(roots[0]).toList().blockingGet()
        assertEquals(listOf("Corner sofas"), children.map { it.name() })
        assertEquals(10L, categories.findCategoryById(10)!!.id())

        // Oslo carries category_id 12, so it belongs to Corner sofas and to no root.
        val furniture = DataLayers.furnitures().furnituresOfCategory(children[0], false)
        assertEquals(listOf("Oslo"), furniture.map { it.name() })
        // A category with no furniture gives an empty list, and an unknown id gives null rather
        // than an error.
        assertEquals(emptyList<Any>(), DataLayers.furnitures().furnituresOfCategory(roots[1], false))
        assertNull(categories.findCategoryById(99))
    }

    @Test
    fun serverCapturesOfACategoryAndProductSheetFieldsOfACatalog() {
        store(manager.catalogs(), catalog(1, "Living", 7))
        // Adding a pair to the map links capture 50 to Sofas only; Chairs gets no capture_ids.
        store(manager.categories(), category(10, "Sofas") + ("capture_ids" to listOf(50L)), category(11, "Chairs"))
        // The nine camera fields are each set to 1.0 through associateWith; their values are not
        // checked.
        store(manager.serverCaptures(), mapOf("id" to 50L, "name" to "Lounge", "description" to "", "catalog_id" to 1L) +
            listOf("focal_length", "sensor_height", "position_x", "position_y", "position_z", "rotation_w",
                "rotation_x", "rotation_y", "rotation_z").associateWith { 1.0 })
        store(manager.productSheetFields(),
            mapOf("id" to 3L, "catalog_id" to 1L, "field_type" to "number", "search_type" to "range", "name" to "Seats", "units" to "p", "position" to 2),
            mapOf("id" to 4L, "catalog_id" to 1L, "field_type" to "text", "search_type" to "none", "name" to "Fabric", "position" to 1))
        val catalog = DataLayer.catalogs().mainCatalog(false)!!
        val categories = DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache
        // Destructuring takes the first two roots, which the ordering seen in the previous test
        // makes Sofas, then Chairs.
        val (sofas, chairs) = categories.getRootCategories(catalog).toList().blockingGet()
        val captures = DataLayer.AppContext.of(DataLayer.DataLayerType.SERVER_CAPTURES) as ServerCaptureCache

        val lounge = captures.serverCapturesOfCategory(sofas).toList().blockingGet().single()
        assertEquals("Lounge", lounge.name())
        assertTrue(captures.serverCapturesOfCategory(chairs).toList().blockingGet().isEmpty())

        val fields = (DataLayer.AppContext.of(DataLayer.DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldCache).fieldsOf(1)
        assertEquals(setOf("Fabric", "Seats"), fields.map { it.name() }.toSet())
    }

    /**
     * The internal reference repeats the reference and the position repeats the id.
     */
    private fun shade(id: Long, name: String, reference: String) = mapOf(
        "id" to id, "name" to name, "reference" to reference, "internal_reference" to reference, "catalog_id" to 1L,
        "price" to 12.0, "surface" to 1.0, "description" to "", "position" to id,
    )

    /**
     * A search with free text and groups of tag ids, nothing else set; the defaults give an
     * unfiltered search.
     */
    private fun search(text: String = "", tags: List<List<Long>> = emptyList()) =
        ShadeSearchOutput(text, tags, emptyList(), emptyList(), false, null)

    @Test
    fun shadesOfADressingZoneAndItsThemeAreFoundAndCounted() {
        store(manager.catalogs(), mapOf("id" to 1L, "name" to "Living", "company_id" to 7L, "currency" to "EUR",
            "measurement_system" to "metric", "visualization_mode" to "viewer"))
        store(manager.categories(), mapOf("id" to 10L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L))
        store(manager.furnitures(), mapOf("id" to 100L, "name" to "Oslo", "reference" to "OS-1", "catalog_id" to 1L,
            "category_id" to 10L, "dressing_id" to 30L))
        // Elsewhere (202) is stored but sits only in zone 41, so it must not appear in any result
        // for zone 40.
        store(manager.shades(), shade(200, "Oak", "OK-1"), shade(201, "Walnut", "WN-2"), shade(202, "Elsewhere", "EL-3"))
        // Dressing 30, which Oslo names through dressing_id, has zone 40 with Oak and Walnut and
        // zone 41 with Elsewhere.
        store(DressingCache(manager, null), mapOf("id" to 30L, "configuration" to listOf("fabric"),
            "zones" to listOf(mapOf("id" to 40L, "shade_ids" to listOf(200L, 201L)), mapOf("id" to 41L, "shade_ids" to listOf(202L)))))
        store(manager.dressingThemes(), mapOf("id" to 60L, "name" to "Warm", "reference" to "TH-1", "price" to 30.0,
            "is_default" to true, "dressing_id" to 30L, "catalog_id" to 1L, "position" to 1L))
        // Theme 60 places Walnut on zone 40 under the key seat.
        store(ThemeLinkCache(manager, null), mapOf("id" to 70L, "theme_id" to 60L, "shade_id" to 201L, "zone_id" to 40L, "key" to "seat"))
        // Tag 5 is attached to Walnut (201) only.
        store(TagLinkCache(manager, null), mapOf("id" to 80L, "tag_id" to 5L, "taggable_id" to 201L, "taggable_type" to "shade"))

        val catalog = DataLayer.catalogs().mainCatalog(false)!!
        val category = (DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache)
            .getRootCategories(catalog).toList().blockingGet().single()
        val configuration = Configuration()
        configuration.setFurniture(DataLayers.furnitures().furnituresOfCategory(category, false).single())
        // The zone instance is built from 30 and 40, the ids of the stored dressing and of its
        // first zone.
        val zone = PartInstance.from(null, PartInstance.PartLocation(1, -1, null), PartInstance.PartCompatibility(30, 40))
        val shades = DataLayer.AppContext.of(DataLayer.DataLayerType.SHADES) as ShadeDataLayer

        // Each call fetches the zone's shades for Oslo with FillMode.NOTHING and reduces them to a
        // set of names, so order is not checked.
        fun names(search: ShadeSearchOutput) =
            shades.fetchShades(configuration, search, zone, null, FillMode.NOTHING).map { it.name() }.toSet()
        assertEquals(setOf("Oak", "Walnut"), names(search()))
        // Lower-case walnut still finds Walnut, OK-1 finds Oak by its reference, tag group [5]
        // keeps only Walnut, and teak matches nothing.
        assertEquals(setOf("Walnut"), names(search("walnut")))
        assertEquals(setOf("Oak"), names(search("OK-1")))
        assertEquals(setOf("Walnut"), names(search(tags = listOf(listOf(5L)))))
        assertEquals(emptySet<String>(), names(search("teak")))
        // The count agrees with the unfiltered fetch: 2 shades in zone 40. fetchShadeIds gives the
        // same two ids without any search.
        assertEquals(2L, shades.countShades(configuration, search(), zone).blockingGet())
        assertEquals(setOf(200L, 201L), shades.fetchShadeIds(configuration, zone))

        val themes = DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer
        assertEquals(listOf("Warm"), themes.getThemes(configuration, search()).toList().blockingGet().map { it.name() })
        assertEquals(1L, themes.getThemeCount(configuration, search()).blockingGet())
        // Tag 5 sits only on Walnut, the shade that theme 60 links, and the theme is still counted
        // under that filter; the text teak leaves none.
        assertEquals(1L, themes.getThemeCount(configuration, search(tags = listOf(listOf(5L)))).blockingGet())
        assertEquals(0L, themes.getThemeCount(configuration, search("teak")).blockingGet())
    }

    @Test
    fun homePagesComeBackWithTheirShortcutsAndPhotos() {
        store(manager.catalogs(), catalog(1, "Living", 7))
        // Shortcuts are stored with positions 2 then 1 and come back as Sofas, Chairs, so they are
        // read in position order.
        store(manager.homePages(), mapOf("id" to 1L, "catalog_id" to 1L, "position" to 1L, "shortcuts" to listOf(
            mapOf("id" to 12L, "name" to "Chairs", "subtitle" to "", "photo_style" to "center_crop", "category_id" to 11L, "position" to 2L),
            mapOf("id" to 11L, "name" to "Sofas", "subtitle" to "Two to four seats", "photo_style" to "fit_center",
                "category_id" to 10L, "position" to 1L))))
        // The photo document points at shortcut 11 (Sofas) through fileable_type and fileable_id;
        // the page itself gets no document.
        store(manager.documents(), mapOf("id" to 913L, "url" to "http://127.0.0.1/files/oslo.png", "file_type" to "photo",
            "fileable_type" to "home_page_shortcut", "fileable_id" to 11L))

        val page = DataLayers.homePages().find(1)!!
        assertEquals(listOf("Sofas", "Chairs"), page.getShortcuts().map { it.getTitle() })
        val sofas = page.getShortcuts()[0]
        assertEquals(10L, sofas.categoryId)
        assertEquals("Two to four seats", sofas.getSubtitle())
        assertEquals(PhotoStyle.FIT_CENTER, sofas.getPhotoStyle())
        assertEquals("http://127.0.0.1/files/oslo.png", sofas.photo()!!.url())
        assertNull(page.photo())
        assertNull(DataLayers.homePages().find(2))
    }
}
