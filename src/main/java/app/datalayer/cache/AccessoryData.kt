package app.datalayer.cache

import app.datalayer.fill.FillMode
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Reads the accessories of the catalogue cache and puts them in configurations. It keeps
 * nothing: every call queries the table.
 */
class AccessoryData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The accessory of id [id] with no part location, linked to [configuration]: it sits under
     * the structure of [configuration], with no container nor target. Null when the cache has no
     * such accessory.
     */
    fun findAccessory(configuration: Configuration, id: Long): Accessory? {
        val location = PartInstance.PartLocation(
            1L,
            configuration.structure()?.idAsParent() ?: -1L,
            emptyList(),
        )
        return cacheManager().accessories().cursorById(id).use { cursor ->
            if (cursor.moveToNext()) {
                readAccessory(cursor, PartInstance.oldAccessorySystemPartial(location))
                    .also { it.linkTo(configuration) }
            } else {
                null
            }
        }
    }

    /**
     * The accessory of id [id] put at the instance [instanceId] on [location], with
     * [compatibility], linked to [configuration]. Null when the cache has no such accessory.
     */
    fun createAccessory(
        configuration: Configuration,
        id: Long,
        instanceId: Long,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
    ): Accessory? {
        val relationship = PartInstance.from(instanceId, location, compatibility)
        return cacheManager().accessories().cursorById(id).use { cursor ->
            // The accessory has one row per location it fits: the row of the compatible location
            // is preferred, any row gives the values otherwise.
            var accessory: Accessory? = null
            while (cursor.moveToNext()) {
                if (accessory == null || cursor.getNullableLong(1) == compatibility.targetId) {
                    accessory = readAccessory(cursor, relationship)
                }
            }
            accessory?.also { it.linkTo(configuration) }
        }
    }

    /**
     * Readies the construction data of [accessories]: their targets. The catalogue cache keeps
     * zones and assembly locations for structures only, so the accessories offer none.
     */
    fun prepareAccessories(accessories: Collection<Accessory>, associatedCatalog: Catalog) {
        for (accessory in accessories) {
            accessory.setTargets(ModifiableType.SHADES, emptyList())
            accessory.setTargets(ModifiableType.ACCESSORIES, emptyList())
        }
    }

    /**
     * The default accessories of the old accessory system that go on the assembly locations of
     * [part], or of the structure of [configuration] when [part] is null, linked to
     * [configuration] and filled. Empty when there is no such parent.
     */
    fun accessoriesFor(configuration: Configuration, part: Accessory?): List<Accessory> {
        val parent: Modifiable = part ?: configuration.structure() ?: return emptyList()
        val locations = parent.targets<AssemblyLocation>(ModifiableType.ACCESSORIES)
        val accessories = ArrayList<Accessory>()
        cacheManager().accessories().accessoriesOn(locations.keys, null, true).use { cursor ->
            while (cursor.moveToNext()) {
                val location = locations[cursor.getNullableLong(1)] ?: continue
                val relationship = PartInstance.oldAccessorySystemPartial(
                    PartInstance.PartLocation(
                        parent.level() + 1,
                        parent.idAsParent(),
                        PartInstance.PartTarget.fromAsList(location.internalId(), null),
                    )
                )
                accessories.add(readAccessory(cursor, relationship).also { it.linkTo(configuration) })
            }
        }
        fillAccessories(accessories, configuration.requireCatalog(), FillMode.ALL)
        return accessories
    }

    /**
     * The accessories compatible with [compatibility] (those of its container's assembly that go
     * on its target location), put on [location], linked to [configuration] and filled as
     * [fillMode] says.
     */
    fun accessoriesFor(
        configuration: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        fillMode: FillMode,
    ): List<Accessory> {
        val relationship = PartInstance.from(null, location, compatibility)
        val accessories = ArrayList<Accessory>()
        cacheManager().accessories()
            .accessoriesOn(listOf(compatibility.targetId), compatibility.containerId, false)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    accessories.add(readAccessory(cursor, relationship).also { it.linkTo(configuration) })
                }
            }
        fillAccessories(accessories, configuration.requireCatalog(), fillMode)
        return accessories
    }

    /**
     * Fills the relations of [accessories]: registers them when [fillMode] fills the other data,
     * then readies their construction data when it fills that.
     */
    fun fillAccessories(accessories: Collection<Accessory>, associatedCatalog: Catalog, fillMode: FillMode) {
        if (fillMode.fillOther) {
            accessories.forEach(DataLayer.objectRegistry()::register)
        }
        if (fillMode.fillConstructionData) {
            prepareAccessories(accessories, associatedCatalog)
        }
    }

    /**
     * The accessory of the current row of [cursor], in the column order of the accessories table,
     * at [relationship].
     */
    private fun readAccessory(cursor: DataCursor, relationship: PartInstance): Accessory {
        val data = Accessory.AccessoryTempData()
        data.id = cursor.getLong(0)
        data.name = cursor.getString(3)
        data.reference = cursor.getString(4)
        data.internalReference = cursor.getString(5)
        data.price = cursor.getBigDecimal(6)
        data.description = cursor.getNullableString(7)
        data.family = cursor.getNullableString(8)
        data.position = cursor.getLong(9)
        data.catalogId = cursor.getNullableLong(10)
        data.surface = cursor.getBigDecimal(11)
        data.isModular = cursor.getBoolean(12)
        data.relationship = relationship
        return Accessory(data)
    }
}
