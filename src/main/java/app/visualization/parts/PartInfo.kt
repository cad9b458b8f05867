package app.visualization.parts

import com.talrerel.osmose.core.model.objects.server.BasePart

/** Describes a part for the error reports: its type, id, name and where it stands. */
object PartInfo {
    /** The part's type, id and name, then its parent and targets. */
    @JvmStatic
    fun describe(part: BasePart<*>): String {
        val location = part.relationship().location()
        return "${part.partType()} ${part.id()} (${part.name()}) on ${location.targetsFor3D.joinToString()} of parent ${location.parentId}"
    }
}
