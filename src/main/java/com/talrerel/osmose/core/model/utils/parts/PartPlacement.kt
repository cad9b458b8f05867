package com.talrerel.osmose.core.model.utils.parts

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.BaseThemeLink
import com.talrerel.osmose.core.model.objects.server.Shade

/**
 * What the accessory and shade computations share: which theme link puts a part on a target, and
 * which parts sit below an accessory.
 */
internal object PartPlacement {
    /**
     * The link of [links] that puts a part on [target] of [parent]: the link naming the target,
     * else the first link applying everywhere whose key is one of the target's configuration
     * keys, else null.
     */
    fun linkFor(
        links: List<BaseThemeLink>,
        target: BaseTarget,
        configuration: Configuration,
        parent: Modifiable,
    ): BaseThemeLink? =
        links.firstOrNull { it.targetId() == target.id() }
            ?: target.configTargets(configuration, parent as? Accessory).let { keys ->
                links.firstOrNull { it.autoApplyEverywhere() && it.key in keys }
            }

    /**
     * Whether a part put on [target] also goes on [other]: same target, or a configuration key in
     * common.
     */
    fun sharesTarget(
        configuration: Configuration,
        target: BaseTarget,
        targetParent: Modifiable?,
        other: BaseTarget,
        otherParent: Modifiable,
    ): Boolean {
        if (other.id() == target.id()) {
            return true
        }
        val keys = target.configTargets(configuration, targetParent as? Accessory)
        return other.configTargets(configuration, otherParent as? Accessory).any { it in keys }
    }

    /**
     * The accessories of [configuration] below [accessory] (on it, on those, and so on), parents
     * before their children. An accessory without instance id has none.
     */
    fun accessoriesBelow(configuration: Configuration, accessory: Accessory): List<Accessory> {
        val result = ArrayList<Accessory>()
        val parents = ArrayDeque<Accessory>().apply { add(accessory) }
        while (parents.isNotEmpty()) {
            val parent = parents.removeFirst()
            val parentId = parent.relationship().instanceId() ?: continue
            for (child in configuration.accessories().values) {
                if (child !== parent && child.relationship().location().parentId == parentId && child !in result) {
                    result.add(child)
                    parents.add(child)
                }
            }
        }
        return result
    }

    /** The shades of [configuration] put on [accessory]; none when it has no instance id. */
    fun shadesOn(configuration: Configuration, accessory: Accessory): List<Shade> {
        val parentId = accessory.relationship().instanceId() ?: return emptyList()
        return configuration.shades().values.filter { it.relationship().location().parentId == parentId }
    }

    /** The targets of kind [type] of every modifiable of [configuration], with their modifiable. */
    fun <T : BaseTarget> allTargetsOf(configuration: Configuration, type: ModifiableType): List<Pair<Modifiable, T>> =
        configuration.allModifiables().flatMap { parent -> parent.allTargets<T>(type).map { parent to it } }
}
