package app.datalayer.common.registry

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import text.Pair

/**
 * The parts creators the data layers hand to the parts computations.
 */
object DataProviderRegistry {
    /**
     * Creates accessories from those already loaded in the configuration they go to: the
     * catalogue cache holds no accessory, so an accessory the configuration does not display
     * anywhere cannot be created. It creates no shade and wants no diff.
     */
    @JvmStatic
    fun accessoryProvider(): PartsCreator = LoadedAccessories

    private object LoadedAccessories : PartsCreator {
        override fun needsDiff(): Boolean = false

        /** No diff is wanted: nothing to record. */
        override fun registerRemovedParts(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /** No diff is wanted: nothing to record. */
        override fun registerNewPart(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /** Whether [configuration] displays the accessory somewhere, so that it can be copied. */
        override fun isPartAvailable(configuration: Configuration, part: PartToDisplay): Boolean =
            loadedAccessory(configuration, part) != null

        /**
         * A copy of the accessory [configuration] displays with the part's id, put at the part's
         * instance and linked to [configuration]; null when it displays none, or for a shade.
         */
        override fun createPart(configuration: Configuration, part: PartToDisplay): BasePart<*>? =
            loadedAccessory(configuration, part)
                ?.copyWithoutRuntimeInfo(part.partInstance)
                ?.also { it.linkTo(configuration) }

        /** No shade is created here. */
        override fun fillShadesData(catalog: Catalog, shades: List<Shade>) = Unit

        /** The accessories are copies of loaded ones, whose data is already filled. */
        override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>) = Unit

        private fun loadedAccessory(configuration: Configuration, part: PartToDisplay): Accessory? =
            if (part.type != ModifiableType.ACCESSORIES || part.partId == null) {
                null
            } else {
                configuration.accessories().values.firstOrNull { it.id() == part.partId }
            }
    }
}
