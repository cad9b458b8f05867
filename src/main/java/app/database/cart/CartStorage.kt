package app.database.cart

import app.data.project.ProjectData
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import kotlin.jvm.internal.Ref

/**
 * The cart: rows of a quantity of one stored configuration, each linked to the project of its
 * recap.
 */
internal class CartStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer) {

    /** Signals each change of the cart's rows, so that [items] reads them again. */
    private val changes = BehaviorProcessor.createDefault(Unit)

    override fun create() {
        getDatabase().execStatement(
            "CREATE TABLE $CART (_id INTEGER PRIMARY KEY AUTOINCREMENT, configuration_id INTEGER," +
                " similarity_hashcode INTEGER, quantity INTEGER, linked_project INTEGER)"
        )
    }

    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS $CART")
    }

    /**
     * The items of the cart in the order they were added, with the furniture of their
     * configuration: emitted on subscription and again after each change made through this storage.
     */
    fun items(): Flowable<List<Item>> =
        changes.onBackpressureLatest().observeOn(Schedulers.io()).map { readItems() }

    /** Deletes every item of the cart. */
    fun deleteAll(): Completable = Completable.fromAction {
        getDatabase().delete2(CART, null)
        changes.onNext(Unit)
    }

    /**
     * Stores each project of [recaps] with its views as items of the cart, then finishes the last
     * one as [ProjectData.handleProjectFinishNow] does with [existingProject] and
     * [createEditableCopy]: emits the editable copy it made, if any.
     */
    fun createCartItems(
        recaps: Map<Project, List<ProjectRecapView>>,
        existingProject: Project?,
        createEditableCopy: Boolean,
    ): Maybe<Project> = Maybe.fromCallable<Project> {
        val stored = Ref.ObjectRef<Any?>()
        CartRecapSync(object : SyncParent {
            override val projects = recaps.map { (project, views) ->
                object : SyncParent.Recap {
                    override fun project() = project
                    override fun items() = views.map { SyncParent.Item(it.configuration, it.quantity) }
                }
            }
            override val storage = this@CartStorage
        }, stored).invoke()
        changes.onNext(Unit)
        (stored.element as Project?)?.let {
            DataLayer.AppContext.projectData().handleProjectFinishNow(it, existingProject, createEditableCopy)
        }
    }

    /** Stores the quantity of [item] on the cart's row of its configuration in its project. */
    fun updateItemInfo(item: ProjectRecapView): Completable = Completable.fromAction {
        getDatabase().update(
            listOf(DBInsertList(CART, listOf(ContentValues2().apply { put("quantity", item.quantity) }))),
            QueryBuilder.equalsClause(CART, "configuration_id", item.configuration.id) + " AND " +
                QueryBuilder.equalsClause(CART, "linked_project", item.project().id()),
        )
        changes.onNext(Unit)
    }

    private fun readItems(): List<Item> =
        getDatabase().query(
            "SELECT $CART._id, $CART.configuration_id, configurations.furniture_id, $CART.quantity," +
                " $CART.linked_project FROM $CART LEFT JOIN configurations" +
                " ON configurations._id = $CART.configuration_id ORDER BY $CART._id",
            ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.INT, ColumnType.LONG,
        ).use { cursor ->
            val items = ArrayList<Item>()
            while (cursor.moveToNext()) {
                items += Item(cursor.getLong(0), cursor.getLong(1), cursor.getNullableLong(2), cursor.getInt(3), cursor.getLong(4))
            }
            items
        }

    /**
     * A stored item of the cart.
     *
     * @property id id of the cart row.
     * @property configurationId the configuration put in the cart.
     * @property furnitureId the furniture of that configuration, null when the configuration is gone.
     * @property quantity how many of it are in the cart.
     * @property projectId the project of the recap the item came from.
     */
    class Item(val id: Long, val configurationId: Long, val furnitureId: Long?, val quantity: Int, val projectId: Long)

    private companion object {
        const val CART = "cart"
    }
}
