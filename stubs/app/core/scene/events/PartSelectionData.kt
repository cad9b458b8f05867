/** Stand-in for the 3D engine's PartSelectionData: the part the user selected in the scene. */
package app.core.scene.events

/** The part instance [partInstanceId] (-1 for the structure) of configuration [configInstanceId], on zone [zone]. */
data class PartSelectionData(
    @JvmField val configInstanceId: Long,
    @JvmField val partInstanceId: Long,
    @JvmField val zone: String?,
)
