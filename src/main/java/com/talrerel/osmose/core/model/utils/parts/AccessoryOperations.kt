package com.talrerel.osmose.core.model.utils.parts

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import text.function.Func2

/**
 * The accessory side of [PartsUtils]: which accessories an accessory load removes or applies
 * along, and which accessories the loaded assembly theme puts by default.
 */
object AccessoryOperations {
    /**
     * The accessories of [configuration] that loading [accessoryToLoad] takes out: the accessory
     * found at its place by [accessoryOnParentAndLocation], and every accessory below that one.
     * An accessory sitting directly on the replaced one stays when the user selected it (its id
     * is in [manuallySelectedAccessories]) and [accessoryToLoad] offers its location; so do the
     * accessories below it. Nothing is taken out when the place is empty or holds the same
     * accessory.
     */
    @JvmStatic
    fun accessoriesToRemoveFor(
        configuration: Configuration,
        accessoryToLoad: Accessory,
        manuallySelectedAccessories: List<Long>,
        accessoryOnParentAndLocation: Func2<Configuration, PartInstance, Accessory?>,
    ): List<Accessory> {
        val replaced = accessoryOnParentAndLocation.apply(configuration, accessoryToLoad.relationship())
        if (replaced == null || replaced.id() == accessoryToLoad.id()) {
            return emptyList()
        }
        val offeredLocations = accessoryToLoad.targets<AssemblyLocation>(ModifiableType.ACCESSORIES)
        val kept = HashSet<Accessory>()
        for (child in PartPlacement.accessoriesBelow(configuration, replaced)) {
            val onReplaced = child.relationship().location().parentId == replaced.idAsParent()
            if (onReplaced &&
                child.id() in manuallySelectedAccessories &&
                offeredLocations.containsKey(child.relationship().compatibility().targetId)
            ) {
                kept.add(child)
                kept.addAll(PartPlacement.accessoriesBelow(configuration, child))
            }
        }
        return listOf(replaced) + PartPlacement.accessoriesBelow(configuration, replaced).filter { it !in kept }
    }

    /**
     * The accessories to apply along with [justLoaded] when its location applies everywhere: a
     * copy of it on every other location of [workingCopy] sharing that location (same location,
     * a configuration key in common, or, with [useApproximativeMatching], compatible tags).
     * Locations below the accessory [justLoaded] replaces are skipped, and so are locations
     * already holding [justLoaded]'s accessory or an accessory the user selected (id in
     * [manuallySelectedParts]). The copies are created through [partsCreator] and are not put in
     * [workingCopy].
     */
    @JvmStatic
    fun accessoriesToAutoApplyFor(
        partsCreator: PartsCreator,
        configuration: Configuration,
        workingCopy: Configuration,
        justLoaded: Accessory,
        manuallySelectedParts: List<Long>,
        useApproximativeMatching: Boolean,
    ): List<AccessoryReplacement> {
        val loadedInstance = justLoaded.relationship()
        val location = configuration.targetForInstance(loadedInstance, ModifiableType.ACCESSORIES) as? AssemblyLocation
        if (location == null || !location.autoApplyEverywhere()) {
            return emptyList()
        }
        val loadedParent = configuration.modifiableForInstanceId(loadedInstance.location().parentId, false)
        // Accessories that go with the one replaced cannot take a copy.
        val replaced = workingCopy.accessoryOnParentAndLocation(loadedInstance.location().parentId, location.id())
        val leaving = replaced?.let { listOf(it) + PartPlacement.accessoriesBelow(workingCopy, it) }.orEmpty()

        val idCache = HashMap<Long, Accessory>()
        val nameCache = HashMap<String, Accessory>()
        val result = ArrayList<AccessoryReplacement>()
        for ((parent, other) in PartPlacement.allTargetsOf<AssemblyLocation>(workingCopy, ModifiableType.ACCESSORIES)) {
            if (parent in leaving) {
                continue
            }
            if (parent.idAsParent() == loadedInstance.location().parentId && other.id() == location.id()) {
                continue
            }
            val shared = PartPlacement.sharesTarget(workingCopy, location, loadedParent, other, parent) ||
                useApproximativeMatching && other.tags().isCompatibleWith(location.tags())
            if (!shared) {
                continue
            }
            val current = workingCopy.accessoryOnParentAndLocation(parent.idAsParent(), other.id())
            if (current != null && (current.id() == justLoaded.id() || current.id() in manuallySelectedParts)) {
                continue
            }
            val toDisplay = PartToDisplay.fromId(
                ModifiableType.ACCESSORIES,
                workingCopy.convert.partInstanceFor(parent, other),
                parent,
                justLoaded.id(),
            )
            val accessory = PartsUtils.createAccessoryWithCache(partsCreator, workingCopy, toDisplay, idCache, nameCache)
                as Accessory? ?: continue
            result.add(AccessoryReplacement(accessory, current, true, false))
        }
        return result
    }

    /**
     * Fills the data of the accessories of [replacements] through [partsCreator], then puts them
     * in [configuration] in place of the accessories they replace. With [removeReplacedParts],
     * the parts that sat on a replaced accessory (the accessories below it and their shades, and
     * its own shades) are taken out as well.
     */
    @JvmStatic
    fun fillAndApplyAccessories(
        partsCreator: PartsCreator,
        configuration: Configuration,
        replacements: List<AccessoryReplacement>,
        removeReplacedParts: Boolean,
    ) {
        val accessories = replacements.mapNotNull { it.newModifiable as? Accessory }
        partsCreator.fillAccessoryData(configuration.requireCatalog(), accessories)
        for (replacement in replacements) {
            val accessory = replacement.newModifiable as? Accessory ?: continue
            val replaced = replacement.oldModifiable as? Accessory
            if (replaced != null) {
                if (removeReplacedParts) {
                    val below = PartPlacement.accessoriesBelow(configuration, replaced)
                    for (gone in listOf(replaced) + below) {
                        PartPlacement.shadesOn(configuration, gone).forEach { configuration.removeDisplayedPart(it) }
                    }
                    below.forEach { configuration.removeDisplayedPart(it) }
                }
                configuration.removeDisplayedPart(replaced)
            }
            configuration.storeDisplayedPart(accessory)
        }
    }

    /**
     * The accessories the loaded assembly theme of [config]'s working copy puts on the locations
     * of [config]'s modifiables, then on the locations of the accessories so put, and so on. A
     * location takes the accessory of the theme link naming it (or applying everywhere with one
     * of its keys); with [PartsUtils.DefaultPartsConfig.recreateHierarchy], a location of an
     * accessory that replaces another takes back the accessory the replaced one held there in
     * the original configuration. A location already holding an accessory keeps it unless
     * [PartsUtils.DefaultPartsConfig.overwriteExistingAccessories] is set, and an accessory is
     * never put on a location of the same name on itself. Accessories are created through the
     * caches [idCache] and [nameCache] and put in the working copy.
     *
     * With [PartsUtils.DefaultPartsConfig.addMissingAutoApplies], the top call ([nested] false)
     * also applies every accessory it put on a location applying everywhere to the other
     * locations sharing it; the calls for the levels below ([nested] true) leave this to it.
     */
    @JvmStatic
    fun defaultAccessoriesInternal(
        config: PartsUtils.DefaultPartsConfig,
        idCache: MutableMap<Long, Accessory>,
        nameCache: MutableMap<String, Accessory>,
        nested: Boolean,
    ): List<AccessoryReplacement> {
        val workingCopy = config.workingCopy
        val links = workingCopy.assemblyThemeInstance().theme()?.links().orEmpty()
        val placed = ArrayList<AccessoryReplacement>()
        for (described in config.modifiables) {
            val parent = described.newModifiable
            for (location in parent.allTargets<AssemblyLocation>(ModifiableType.ACCESSORIES)) {
                val existing = workingCopy.accessoryOnParentAndLocation(parent.idAsParent(), location.id())
                if (existing != null && !config.overwriteExistingAccessories) {
                    continue
                }
                val replaced = described.oldModifiable as? Accessory
                val accessoryId = replaced
                    ?.takeIf { config.recreateHierarchy && it.relationship().instanceId() != null }
                    ?.let { config.originalConfig.accessoryOnParentAndLocation(it.idAsParent(), location.id()) }
                    ?.id()
                    ?: PartPlacement.linkFor(links, location, workingCopy, parent)?.itemId()
                    ?: continue
                if (parent is Accessory && parent.id() == accessoryId &&
                    parent.relationship().compatibility().targetId == location.id()
                ) {
                    continue
                }
                val toDisplay = PartToDisplay.fromId(
                    ModifiableType.ACCESSORIES,
                    workingCopy.convert.partInstanceFor(parent, location),
                    parent,
                    accessoryId,
                )
                val accessory = PartsUtils.createAccessoryWithCache(config.partsCreator, workingCopy, toDisplay, idCache, nameCache)
                    as Accessory? ?: continue
                if (existing != null) {
                    workingCopy.removeDisplayedPart(existing)
                }
                workingCopy.storeDisplayedPart(accessory)
                placed.add(AccessoryReplacement(accessory, existing, location.autoApplyEverywhere(), true))
            }
        }

        val result = ArrayList<AccessoryReplacement>(placed)
        if (placed.isNotEmpty()) {
            val below = config.copy()
            below.modifiables = placed
            result.addAll(defaultAccessoriesInternal(below, idCache, nameCache, true))
        }
        if (!nested && config.addMissingAutoApplies) {
            for (replacement in result.filter { it.isAutoApplied }) {
                val accessory = replacement.newModifiable as Accessory
                for (autoApplied in accessoriesToAutoApplyFor(
                    config.partsCreator,
                    workingCopy,
                    workingCopy,
                    accessory,
                    emptyList(),
                    config.useApproximativeMatching,
                )) {
                    val copy = autoApplied.newModifiable as Accessory
                    (autoApplied.oldModifiable as? Accessory)?.let { workingCopy.removeDisplayedPart(it) }
                    workingCopy.storeDisplayedPart(copy)
                    result.add(autoApplied)
                }
            }
        }
        return result
    }
}
