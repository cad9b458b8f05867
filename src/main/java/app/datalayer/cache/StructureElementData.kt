package app.datalayer.cache

import app.cache.table.listValues
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone

/**
 * Reads the construction data of the structures: their zones and assembly locations. It keeps
 * nothing: every call queries the tables.
 */
class StructureElementData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Gives each of [structures] its zones (the targets of its shades) and its assembly locations
     * (the targets of its accessories), the locations in the sorting of [associatedCatalog] and the
     * zones by position. A structure without any gets empty targets.
     */
    fun prepareStructures(structures: Collection<Structure>, associatedCatalog: Catalog) {
        if (structures.isEmpty()) {
            return
        }
        val ids = structures.mapTo(HashSet()) { it.id() }
        val zones = HashMap<Long, MutableList<BaseTarget>>()
        cacheManager().zones().zonesOf(ids).use { cursor ->
            val data = Zone.ZoneTempData()
            while (cursor.moveToNext()) {
                // Columns: _id, structure_id, name, position, auto_apply_everywhere, overridable,
                // config_keys, material_ids, rotation_increment.
                data.id = cursor.getLong(0)
                data.name = cursor.getString(2)
                data.position = cursor.getLong(3)
                data.autoApplyEverywhere = cursor.getBoolean(4)
                data.overridable = cursor.getBoolean(5)
                data.configKeys = listValues(cursor.getString(6))
                data.materialIds = listValues(cursor.getString(7))
                data.rotationIncrement = cursor.getNullableFloat(8)
                zones.getOrPut(cursor.getLong(1)) { ArrayList() }.add(Zone(data))
            }
        }
        val locations = HashMap<Long, MutableList<BaseTarget>>()
        cacheManager().assemblyLocations()
            .locationsOf(ids, associatedCatalog.sorting().assemblyLocations)
            .use { cursor ->
                val data = AssemblyLocation.AssemblyLocationTempData()
                while (cursor.moveToNext()) {
                    // Columns: _id, structure_id, name, position, auto_apply_everywhere,
                    // overridable, config_keys, internal_id, tags, removable.
                    data.id = cursor.getLong(0)
                    data.name = cursor.getString(2)
                    data.position = cursor.getLong(3)
                    data.autoApplyEverywhere = cursor.getBoolean(4)
                    data.overridable = cursor.getBoolean(5)
                    data.configKeys = listValues(cursor.getString(6))
                    data.internalId = cursor.getNullableString(7)
                    data.tags = listValues(cursor.getString(8))
                    data.isRemovable = cursor.getBoolean(9)
                    locations.getOrPut(cursor.getLong(1)) { ArrayList() }.add(AssemblyLocation(data))
                }
            }
        for (structure in structures) {
            structure.setTargets(ModifiableType.SHADES, zones[structure.id()] ?: emptyList())
            structure.setTargets(ModifiableType.ACCESSORIES, locations[structure.id()] ?: emptyList())
        }
    }
}
