package com.talrerel.osmose.core.model.utils.parts

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone

/**
 * The shade side of [PartsUtils]: which shades a shade load applies along, and which shades the
 * loaded dressing theme puts by default.
 */
object ShadeOperations {
    /**
     * The shades to apply along with [justLoaded] when it goes everywhere: a copy of it on every
     * other zone of [updatedConfig] sharing its zone (same zone, or a configuration key in
     * common). [applyEverywhere] decides whether it goes everywhere; when null, its zone decides.
     * Zones already holding the shade are skipped. Each copy takes the runtime info of the shade
     * it replaces and is put in [updatedConfig] in its place.
     */
    @JvmStatic
    fun shadesToAutoApplyFor(
        partsCreator: PartsCreator,
        configuration: Configuration,
        updatedConfig: Configuration,
        justLoaded: Shade,
        applyEverywhere: Boolean?,
    ): List<Shade> {
        val loadedInstance = justLoaded.relationship()
        val zone = configuration.targetForInstance(loadedInstance, ModifiableType.SHADES) as? Zone
        if (zone == null || !(applyEverywhere ?: zone.autoApplyEverywhere())) {
            return emptyList()
        }
        val loadedParent = configuration.modifiableForInstanceId(loadedInstance.location().parentId, false)

        val idCache = HashMap<Long, Shade>()
        val nameCache = HashMap<String, Shade>()
        val result = ArrayList<Shade>()
        for ((parent, other) in PartPlacement.allTargetsOf<Zone>(updatedConfig, ModifiableType.SHADES)) {
            if (parent.idAsParent() == loadedInstance.location().parentId && other.id() == zone.id()) {
                continue
            }
            if (!PartPlacement.sharesTarget(updatedConfig, zone, loadedParent, other, parent)) {
                continue
            }
            val current = updatedConfig.shadeOnParentAndZone(parent.idAsParent(), other.id())
            if (current != null && current.id() == justLoaded.id()) {
                continue
            }
            val toDisplay = PartToDisplay.fromId(
                ModifiableType.SHADES,
                updatedConfig.convert.partInstanceFor(parent, other),
                parent,
                justLoaded.id(),
            )
            val shade = PartsUtils.createShadeWithCache(partsCreator, updatedConfig, toDisplay, idCache, nameCache)
                as Shade? ?: continue
            if (current != null) {
                shade.copyRuntimeInfo(current)
                updatedConfig.removeDisplayedPart(current)
            }
            updatedConfig.storeDisplayedPart(shade)
            result.add(shade)
        }
        return result
    }

    /**
     * The shades the loaded dressing theme of [config]'s working copy puts on the zones of
     * [config]'s modifiables: on each zone, the shade of the theme link naming it (or applying
     * everywhere with one of its keys). A zone already holding a shade keeps it unless
     * [PartsUtils.DefaultPartsConfig.overwriteExistingShades] is set. The shades are created
     * through [config]'s parts creator and put in the working copy.
     */
    @JvmStatic
    fun defaultShadesInternal(config: PartsUtils.DefaultPartsConfig): List<Shade> {
        val workingCopy = config.workingCopy
        val links = workingCopy.themeInstance().theme()?.links().orEmpty()
        val idCache = HashMap<Long, Shade>()
        val nameCache = HashMap<String, Shade>()
        val result = ArrayList<Shade>()
        for (described in config.modifiables) {
            val parent = described.newModifiable
            for (zone in parent.allTargets<Zone>(ModifiableType.SHADES)) {
                val existing = workingCopy.shadeOnParentAndZone(parent.idAsParent(), zone.id())
                if (existing != null && !config.overwriteExistingShades) {
                    continue
                }
                val link = PartPlacement.linkFor(links, zone, workingCopy, parent) ?: continue
                val toDisplay = PartToDisplay.fromId(
                    ModifiableType.SHADES,
                    workingCopy.convert.partInstanceFor(parent, zone),
                    parent,
                    link.itemId(),
                )
                val shade = PartsUtils.createShadeWithCache(config.partsCreator, workingCopy, toDisplay, idCache, nameCache)
                    as Shade? ?: continue
                if (existing != null) {
                    workingCopy.removeDisplayedPart(existing)
                }
                workingCopy.storeDisplayedPart(shade)
                result.add(shade)
            }
        }
        return result
    }
}
