/*
 * Checks the recap controller, which turns cart configurations into recap items grouped by project
 * and renders them as HTML or plain text. The output carries totals, ecotax, filled placeholders
 * and a floor tile count derived from the room surface. Before each test, one EUR catalog row is
 * written into the furniture cache, and the model's text source is replaced by a fixed map so that
 * price lines and sentences are predictable; after each test, the text source is cleared. The
 * config helper builds configurations with a priced Leg accessory and, optionally, a Shade, each
 * placed with a fresh compatibility value from the location counter.
 */
package app.controller.recap

import app.cache.CacheDatabase
import app.database.refresh.APIContent
import app.database.table.manager.CacheInterface
import app.item.factory.DataLayer
import app.item.factory.DateFormatter
import app.settings.RecapController.HtmlRecapGenerationInfo as Info
import app.settings.RecapController.RecapFormat
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.*
import com.talrerel.osmose.core.model.enums.application.Strings.*
import com.talrerel.osmose.core.model.enums.cart.SenderFormField.*
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.*
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView.Companion.classicUsage
import com.talrerel.osmose.core.model.objects.server.*
import database.Caches
import database.managers.cache.CacheManagerImpl
import io.reactivex.rxjava3.core.Flowable
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import java.util.Date

/** The recap of a cart: grouping, HTML and text forms, totals, tile count. */
@RunWith(RobolectricTestRunner::class)
class RecapControllerImplTest {
    private val recap = DataLayer.AppContext.recapController() as RecapControllerImpl
    /**
     * JUnit makes a new instance per test, so this starts at 1 in each test and grows with every
     * part placed.
     */
    private var location = 1L
    /**
     * Fills the name, address, phone, store and room surface placeholders; the 10 m2 surface also
     * drives the tile count of 31.
     */
    private val form = SenderFormResult().apply {
        listOf(FIRST_NAME to "Ann", LAST_NAME to "Lee", PHONE to "0102", STREET to "1 Rue", CITY to "Lyon", STORE_NAME to "Shop")
            .forEach { save(it.first, it.second) }
        save(ROOM_SURFACE, BigDecimal("10"))
    }

    @Before
    fun catalogAndTexts() {
        CacheDatabase.init(RuntimeEnvironment.getApplication())
        // The manager is created by hand and the catalog list invalidated, so the row added below
        // is what currentCatalog returns to config().
        val manager = Caches.FurnitureCache.manager().also { (it as CacheManagerImpl).onCreate() }
        DataLayer.catalogs().invalidate()
        val cache = manager.catalogs() as CacheInterface
        val row = mapOf("id" to 1L, "name" to "L", "company_id" to 7L, "currency" to "EUR", "default_price_coefficient" to 1.0)
        val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, "objects", null, emptyMap(), null, null)
        // The row goes in as the result of a GET call; afterAdd in FULL mode then completes the
        // write before any configuration is built.
        manager.database.insertAll(cache.add(call, Flowable.just(APIContent(row, true))).toList().blockingGet())
        cache.afterAdd(ApiMode.FULL, emptyMap()).blockingAwait()
        val texts = mapOf(CART_EMAIL_QUANTITY to "quantity", CART_EMAIL_PRICE_TOTAL to "total", SENTENCE_ECOTAX to "ecotax",
            CART_EMAIL_INTRODUCTION to "Hi [NAME]", CART_EMAIL_CONTACT to "Call [PHONE]", CART_EMAIL_COURTESY to "Bye",
            CART_EMAIL_GENERIC_TEXT to "[NAME], [ADDRESS], [PHONE], [STORE_NAME], [ROOM_SURFACE], [FLOOR_TILES_COUNT], [DATE]",
            ROOM_SURFACE_INFORMATION to "%s m2: %s tiles")
        // Texts are looked up in the map, and a key not in it yields null; the text mail shows
        // CART_EMAIL_PRICE_INDICATIVE by its key name.
        Model.instance().textSource = { texts[it] }
    }

    @After
    fun texts() { Model.instance().textSource = null }

    /**
     * Each call advances location, so no two parts share a compatibility value.
     */
    private fun place() = PartInstance.from(null, PartInstance.PartLocation(0, -1, null), PartInstance.PartCompatibility(-1, location++))

    /** Furniture [id] with a "Leg" of [price] (tile [surface]), maybe a shade with a tenth as ecotax. */
    private fun config(id: Long, name: String, price: Int, surface: String? = null, shade: Int? = null, cart: Boolean = true) =
        Configuration().apply {
            setFurniture(Furniture(Furniture.FurnitureTempData().also {
                it.id = id; it.name = name; it.canBeAddedToCart = cart; it.catalog = DataLayer.instance().currentCatalog(false)
            }))
            storeDisplayedPart(Accessory(Accessory.AccessoryTempData().also {
                it.id = id; it.name = "Leg"; it.price = BigDecimal(price); it.surface = surface?.let(::BigDecimal); it.relationship = place()
            }))
            // The ecotax uses integer division: a 50 shade gives 50 / 10 = 5, the 5.00 EUR ecotax
            // in the HTML total.
            if (shade != null) storeDisplayedPart(Shade(Shade.ShadeTempData().also {
                it.id = 5; it.name = "Hide"; it.price = BigDecimal(shade); it.ecotax = BigDecimal(shade / 10); it.relationship = place()
            }))
        }

    @Test
    fun aProjectOfTwoConfigurationsIsRecappedToHtmlWithTotalsAndFilledPlaceholders() {
        val sofa = config(1, "Sofa", 100, surface = "0.36", shade = 50)
        val chair = config(2, "Chair", 40)
        val project = Project().apply { setName("Den"); addConfiguration(sofa); addConfiguration(chair) }
        // chair.copy() adds a second item of the chair, so the chairs group as Quantity: 2 and
        // count twice in the total.
        val items = listOf(sofa, chair, chair.copy()).map { classicUsage(it, project) }

        val result = recap.generateRecap(items, Info(RecapFormat.HTML, senderForm = form))

        val html = result.html!!
        assertTrue(html, html.contains("<h2>Den</h2>") && html.contains("1. Sofa") && html.contains("2. Chair<br/>Quantity: 2"))
        // 100 + 50 for the sofa, 2 x 40 for the chairs; the shade's ecotax once.
        assertTrue(html, html.contains("Total: 230.00 EUR ecotax 5.00 EUR"))
        // 10 m2 of 0.36 m2 tiles, 10 % more: 30.6, so 31.
        assertEquals("Ann Lee, 1 Rue<br/> Lyon, 0102, Shop, 10m\u00b2, 31, ${DateFormatter.formatDate(Date())}", result.text)
    }

    @Test
    fun groupingMergesSimilarConfigurationsAndDropsProjectsWithNonCartFurniture() {
        val sofa = config(1, "Sofa", 100)
        val other = config(1, "Sofa", 120)
        val project = Project().apply { addConfiguration(sofa); addConfiguration(other) }
        // The sofa's id appears twice, so its view has quantity 2; the other sofa differs in price
        // and stays apart with 1, and 999 matches no configuration and yields no view.
        val views = recap.recapViewsOfProject(listOf(sofa.instanceId(), sofa.instanceId(), other.instanceId(), 999L), project)
        assertEquals(listOf(2, 1), views.map { it.quantity })

        val blocked = Project().apply { addConfiguration(config(3, "Lamp", 10, cart = false)) }
        // The lamp's furniture cannot be added to the cart, so its project is dropped and one
        // group remains.
        val groups = recap.recapItemsByProject(views + classicUsage(blocked.basicConfigurations()[0], blocked))
        assertEquals(listOf(2, 1), groups.single().items().map { it.quantity })
    }

    @Test
    fun aTextMailHasIntroContactTotalsAndCourtesyWithoutHtml() {
        val project = Project().apply { addConfiguration(config(1, "Sofa", 100)) }
        val info = Info(RecapFormat.MAIL_USER_INFO_AFTER_INTRO, intro = true, courtesy = true, senderForm = form)

        val result = recap.generateRecap(listOf(classicUsage(project.basicConfigurations()[0], project)), info)

        assertNull(result.html)
        // The intro and contact come first, with [NAME] as first and last name and [PHONE] from
        // the form, before the first configuration's lines.
        assertTrue(result.text, result.text.startsWith("Hi Ann Lee\n\nCall 0102\n\n\n1. Sofa\n- Leg: 100.00 EUR\n"))
        assertTrue(result.text, result.text.endsWith("\nTotal: 100.00 EUR\nCART_EMAIL_PRICE_INDICATIVE\n\n\nBye"))
    }

    @Test
    fun tileCountDividesExactlyThenAddsTheExtraAndNeverGoesBelowOne() {
        val floor = config(1, "Floor", 10, surface = "2")
        // 5 / 2 = 2.5, times 1.1 = 2.75: 3 tiles (rounding 2.5 first gave 2).
        assertEquals("3", RecapControllerImpl.floorTilesCount(floor, BigDecimal("5")))
        // 4 / 2 = 2, times 1.1 = 2.2: the tiles to buy round up to 3.
        assertEquals("3", RecapControllerImpl.floorTilesCount(floor, BigDecimal("4")))
        // 0.1 / 2 = 0.05, times 1.1 = 0.055, which still gives one tile.
        assertEquals("1", RecapControllerImpl.floorTilesCount(floor, BigDecimal("0.1")))
        // The rug's accessory has no surface, so there is no count.
        assertNull(RecapControllerImpl.floorTilesCount(config(2, "Rug", 10), BigDecimal("5")))
        // The two %s take the surface, with 5.00 written as 5, and then the count of 3.
        assertEquals("5 m2: 3 tiles", recap.tilesInformationText(floor, BigDecimal("5.00")))
    }
}
