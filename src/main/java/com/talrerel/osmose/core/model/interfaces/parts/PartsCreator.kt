package com.talrerel.osmose.core.model.interfaces.parts

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import text.Pair

/**
 * Creates the parts (accessories and shades) the parts computations put in a configuration, fills
 * their data, and receives the diff of a computation when it wants one. Parts are keyed in the
 * diff by their kind and id.
 */
interface PartsCreator {
    /** Whether the computations must register their diff through [registerRemovedParts] and [registerNewPart]. */
    fun needsDiff(): Boolean

    /** Receives the parts a computation takes out of the configuration. */
    fun registerRemovedParts(parts: Map<Pair<ModelType, Long>, BasePart<*>>)

    /** Receives the parts a computation adds to the configuration. */
    fun registerNewPart(parts: Map<Pair<ModelType, Long>, BasePart<*>>)

    /** Whether the part described by [part] may be put at its instance in [configuration]. */
    fun isPartAvailable(configuration: Configuration, part: PartToDisplay): Boolean

    /**
     * The part described by [part], put at its instance and linked to [configuration], or null
     * when it cannot be found.
     */
    fun createPart(configuration: Configuration, part: PartToDisplay): BasePart<*>?

    /** Fills the data (relations, options...) of [shades] of [catalog]. */
    fun fillShadesData(catalog: Catalog, shades: List<Shade>)

    /** Fills the data of [accessories] of [catalog]. */
    fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>)
}
