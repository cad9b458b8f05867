package app.database.cart

import app.cache.DatabaseHelper
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.item.factory.DataLayer.AppContext
import kotlin.jvm.internal.Ref

/** Creates the project of each recap and stores its recap views in the cart table. */
internal class CartRecapSync(
    private val parent: SyncParent,
    private val resultRef: Ref.ObjectRef<Any?>,
) : () -> Unit {
    /**
     * resultRef is overwritten for each recap, so it ends up holding the project of the last
     * recap that had items, as read back filled from storage once created.
     */
    override fun invoke() {
        for (recap in parent.projects) {
            val project = recap.project()
            val items = recap.items()
            // Recaps without items create no project and leave resultRef unchanged.
            if (items.isEmpty()) {
                continue
            }
            AppContext.projectData().createProjectNow(project, false)
            resultRef.element =
                AppContext.projectData().getFilledProjectNow(project.id())
            val insertions: MutableList<ContentValues2> = ArrayList<ContentValues2>(items.size)
            val tables: MutableList<DBInsertList> =
                ArrayList<DBInsertList>(1)
            for (item in items) {
                val values = ContentValues2().apply {
                    // Rebinds the item to the project's configuration with the same instance id.
                    // The !! throws when the project has none.
                    item.configuration.id =
                        project.getConfiguration(item.configuration.instanceId(), true)!!.id
                    this.put(
                        "configuration_id",
                        item.configuration.id
                    )
                    this.put(
                        "similarity_hashcode",
                        item.hashCode()
                    )
                    this.put("quantity", item.quantity)
                    this.put("linked_project", project.id())
                }
                insertions.add(values)
            }
            tables.add(
                DBInsertList(
                    "cart",
                    insertions
                )
            )
            val results: List<Long> =
                (parent.storage.getDatabase() as DatabaseHelper).insertAll(tables)
            // Pairs results with items by position, which relies on insertAll returning one value
            // per row in insertion order.
            for (i in items.indices) {
                items[i].id = results[i].toLong()
            }
        }
    }
}
