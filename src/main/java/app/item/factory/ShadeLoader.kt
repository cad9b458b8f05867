package app.item.factory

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
 * Parts creators reading shades from the catalogue cache.
 */
object ShadeLoader {
    /**
     * Creates shades from their rows of the catalogue cache, through the shade data layer, and
     * leaves their extra data (categories, relations, options...) to the caller, which loads it
     * for all of them at once. It creates no accessory and wants no diff.
     */
    @JvmField
    val alreadyLoadedShades: PartsCreator = AlreadyLoadedShades

    private object AlreadyLoadedShades : PartsCreator {
        override fun needsDiff(): Boolean = false

        /** No diff is wanted: nothing to record. */
        override fun registerRemovedParts(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /** No diff is wanted: nothing to record. */
        override fun registerNewPart(parts: Map<Pair<ModelType, Long>, BasePart<*>>) = Unit

        /** Whether the cache offers the shade at the part's instance; no accessory is. */
        override fun isPartAvailable(configuration: Configuration, part: PartToDisplay): Boolean =
            part.type == ModifiableType.SHADES &&
                DataLayer.instance().shades().isShadeAvailable(
                    shadeId = part.partId,
                    shadeRef = part.partAsText.takeUnless { part.usesConfigChoice },
                    shadeConfigChoice = part.partAsText.takeIf { part.usesConfigChoice },
                    partInstance = part.partInstance,
                )

        /**
         * The shade read from the cache for the part's instance, covering the surface of the
         * modifiable it goes on; null for an accessory or a shade the cache does not have.
         */
        override fun createPart(configuration: Configuration, part: PartToDisplay): BasePart<*>? =
            if (part.type != ModifiableType.SHADES) {
                null
            } else {
                DataLayer.instance().shades().findShade(
                    target = configuration,
                    shadeId = part.partId,
                    shadeRef = part.partAsText.takeUnless { part.usesConfigChoice },
                    shadeConfigChoice = part.partAsText.takeIf { part.usesConfigChoice },
                    instance = part.partInstance,
                    surfaceToFill = part.contact?.surface(),
                )
            }

        /** The caller loads the shades' extra data itself, for all of them at once. */
        override fun fillShadesData(catalog: Catalog, shades: List<Shade>) = Unit

        /** No accessory is created here. */
        override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>) = Unit
    }
}
