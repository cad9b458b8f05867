package com.talrerel.osmose.core.model.objects.runtime.configurationconverter

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.RawLocationPart
import kotlin.math.abs

/**
 * Builds the instances of the parts of a [configuration] from where they go: a parent
 * modifiable and one of its targets.
 */
class RawLocationConverter(private val configuration: Configuration) {
    /**
     * The instance of a part of kind [type] put at [location]: on the target
     * [RawLocationPart.Location.targetId] of the modifiable whose instance id is
     * [RawLocationPart.Location.parentId]. Throws [IllegalArgumentException] when the
     * configuration has no such modifiable or target.
     */
    fun rawLocationToPartInstance(type: ModifiableType, location: RawLocationPart.Location): PartInstance {
        val parent = requireNotNull(configuration.modifiableForInstanceId(location.parentId, false)) {
            "No modifiable of instance id ${location.parentId} in $configuration"
        }
        val target = requireNotNull(parent.targets<BaseTarget>(type)[location.targetId]) {
            "No $type target ${location.targetId} on modifiable ${location.parentId}"
        }
        return partInstanceFor(parent, target)
    }

    /**
     * The instance of a part put on [target] of [parent]. A shade on a zone sits at the parent's
     * level and covers the zone's materials; its compatibility names the furniture's dressing (-1
     * when none) and the zone. An accessory on a location sits one level below its parent and
     * covers the location's key; its compatibility names the furniture's assembly (1 when none,
     * as stored configurations read) and the location, and it gets an instance id computed from
     * those values, so that parts can name it as their parent.
     */
    fun partInstanceFor(parent: Modifiable, target: BaseTarget): PartInstance =
        when (target) {
            is Zone -> PartInstance.from(
                null,
                PartInstance.PartLocation(
                    parent.level(),
                    parent.idAsParent(),
                    PartInstance.PartTarget.from(target.materialIds()),
                ),
                PartInstance.PartCompatibility(configuration.furniture().dressingId() ?: -1L, target.id()),
            )
            is AssemblyLocation -> {
                val location = PartInstance.PartLocation(
                    parent.level() + 1L,
                    parent.idAsParent(),
                    PartInstance.PartTarget.fromAsList(target.internalId(), null),
                )
                val compatibility =
                    PartInstance.PartCompatibility(configuration.furniture().assemblyId() ?: 1L, target.id())
                PartInstance.from(instanceIdFor(location, compatibility), location, compatibility)
            }
            else -> throw IllegalArgumentException("Unsupported type ${target.javaClass}")
        }

    /**
     * The instance id of an accessory put at [location] with [compatibility]: the hash stored
     * configurations compute for their rows (parent id, covered key and level, then container and
     * target), so that an accessory gets the same id at the same place.
     */
    private fun instanceIdFor(location: PartInstance.PartLocation, compatibility: PartInstance.PartCompatibility): Long {
        val parentId = location.parentId
        var result = (parentId xor (parentId ushr 32)).toInt()
        result = 31 * result + (location.targets?.firstOrNull()?.target?.hashCode() ?: 0)
        result = 31 * result + location.level.hashCode()

        val containerId = compatibility.containerId
        var secondResult = ((containerId ushr 32) xor containerId).toInt()
        secondResult = 31 * secondResult + compatibility.targetId.toInt()

        return abs(31 * result.toLong() + secondResult.hashCode())
    }
}
