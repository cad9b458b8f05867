/*
 * Turns rows of the structures table into Structure objects and, when asked, readies them for use.
 * findStructure reads one row by id through readStructure, which copies the cursor columns into a
 * StructureTempData and builds the Structure from it. fillStructures then checks two independent
 * FillMode flags: fillOther registers each structure in the object registry, and
 * fillConstructionData runs prepareStructures. prepareStructures has the structure elements and
 * the field cache prepare first, and only then marks each structure's construction data as ready.
 */
package app.datalayer.cache

import app.cache.table.SqlStructureDataLayer
import app.cache.table.manager.CacheManager
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.datalayer.fill.FillMode
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Structure

/**
 * Provides Structures from a database.
 */
class StructureCache(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Loads the structure with the given id, or null if there is none.
     */
    fun findStructure(id: Long): Structure? {
        cacheManager().structures().cursorById(id).use {
            // Only the first matching row is read; with no row the result is null, and use closes
            // the cursor on either return.
            return if (it.moveToNext()) readStructure(it, Structure.StructureTempData()) else null
        }
    }

    fun prepareStructures(structures: Collection<Structure>, associatedCatalog: Catalog) {
        // Prepare child objects so their 'constructionData' is ready when the Structures are used.
        instance.structureElements().prepareStructures(structures, associatedCatalog)
        instance.fieldCache().prepare(structures, associatedCatalog)

        // Runs after both prepare calls, so a structure is only flagged ready once its elements
        // and fields have been prepared.
        for (structure in structures) {
            structure.setConstructionDataReady()
        }
    }

    /**
     * Columns are read by fixed index 0 to 12, so the cursor's column order must match these
     * positions.
     */
    fun readStructure(cursor: DataCursor, data: Structure.StructureTempData): Structure {
        data.id = cursor.getLong(0)
        data.name = cursor.getString(1)
        data.price = cursor.getDouble(2)
        data.catalogId = cursor.getInt(3)
        data.reference = cursor.getString(4)
        data.surface = cursor.getDouble(5)
        val shadeOpacityStyleString = cursor.getString(6)
        // A blank value becomes DEACTIVATED and is never passed to fromValue; column 7 below is
        // handled the same way.
        data.shadeOpacityStyle = if (shadeOpacityStyleString.isBlank()) ShadeOpacityStyle.DEACTIVATED else ShadeOpacityStyle.fromValue(
            shadeOpacityStyleString
        )
        val shadeRotationStyleString = cursor.getString(7)
        data.shadeRotationStyle = if (shadeRotationStyleString.isBlank()) ShadeRotationStyle.DEACTIVATED else ShadeRotationStyle.fromValue(
            shadeRotationStyleString
        )
        data.isRoom = cursor.getBoolean(8)
        data.support = Structure.supportFromDBFlag(cursor.getInt(9))
        data.transformations = cursor.getInt(10)
        data.isShelf = cursor.getBoolean(11)
        data.needsShelf = cursor.getBoolean(12)
        return Structure(data)
    }

    /**
     * Fill relations needed by structures.
     */
    fun fillStructures(
        structures: Collection<Structure>,
        associatedCatalog: Catalog,
        fillMode: FillMode
    ) {
        if (fillMode.fillOther) {
            structures.forEach(DataLayer.objectRegistry()::register)
        }
        if (fillMode.fillConstructionData) {
            prepareStructures(structures, associatedCatalog)
        }
    }
}
