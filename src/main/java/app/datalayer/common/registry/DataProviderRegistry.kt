package app.datalayer.common.registry

import app.datalayer.cache.DataLayers
import app.datalayer.fill.FillMode
import app.item.factory.DataLayer
import app.item.factory.ShadeLoader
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
     * Creates accessories from those already loaded in the configuration they go to: an
     * accessory the configuration does not display anywhere is not created. It creates no shade
     * and wants no diff.
     */
    @JvmStatic
    fun accessoryProvider(): PartsCreator = LoadedAccessories

    /**
     * Creates accessories and shades from the catalogue cache and fills their data (relations,
     * options, construction data) as it creates them. It wants no diff.
     */
    @JvmStatic
    fun provider(): PartsCreator = FilledCachedParts

    /**
     * Creates accessories and shades from the catalogue cache and leaves their data to the
     * caller, which fills it for all of them at once. It wants no diff.
     */
    @JvmStatic
    fun simpleProvider(): PartsCreator = CachedParts

    /**
     * Creates the parts from the catalogue cache: accessories through the accessory data layer,
     * shades through [ShadeLoader.alreadyLoadedShades]. Their data is not filled.
     */
    private open class CachedPartsCreator : PartsCreator {
        override fun needsDiff(): Boolean = false

        /** No diff is wanted: nothing to record. */
        override fun registerRemovedParts(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /** No diff is wanted: nothing to record. */
        override fun registerNewPart(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /**
         * Whether the cache offers the part at its instance: an accessory among those compatible
         * with the instance's compatibility, a shade as the shade data layer tells.
         */
        override fun isPartAvailable(configuration: Configuration, part: PartToDisplay): Boolean =
            when (part.type) {
                ModifiableType.ACCESSORIES ->
                    DataLayers.accessories()
                        .accessoriesFor(
                            configuration,
                            part.partInstance.location(),
                            part.partInstance.compatibility(),
                            FillMode.NOTHING,
                        )
                        .any { it.id() == part.partId }
                else -> ShadeLoader.alreadyLoadedShades.isPartAvailable(configuration, part)
            }

        /**
         * The part read from the cache, put at the part's instance and linked to [configuration];
         * null when the cache does not have it, or for an accessory named by text or at an
         * instance without an id.
         */
        override fun createPart(configuration: Configuration, part: PartToDisplay): BasePart<*>? =
            when (part.type) {
                ModifiableType.ACCESSORIES -> {
                    val id = part.partId
                    val instanceId = part.partInstance.instanceId()
                    if (id == null || instanceId == null) {
                        null
                    } else {
                        DataLayers.accessories().createAccessory(
                            configuration,
                            id,
                            instanceId,
                            part.partInstance.location(),
                            part.partInstance.compatibility(),
                        )
                    }
                }
                else -> ShadeLoader.alreadyLoadedShades.createPart(configuration, part)
            }

        /** The caller fills the shades' data itself. */
        override fun fillShadesData(catalog: Catalog, shades: List<Shade>) = Unit

        /** The caller fills the accessories' data itself. */
        override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>) = Unit
    }

    private object CachedParts : CachedPartsCreator()

    private object FilledCachedParts : CachedPartsCreator() {
        /** Loads all the linked data and the options of [shades], which are not in a configuration yet. */
        override fun fillShadesData(catalog: Catalog, shades: List<Shade>) {
            DataLayer.instance().shades().postProcess(shades, FillMode.ALL, false)
        }

        /** Registers [accessories] and readies their construction data. */
        override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>) {
            DataLayers.accessories().fillAccessories(accessories, catalog, FillMode.ALL)
        }
    }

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
