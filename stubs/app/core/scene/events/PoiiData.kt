/** Stand-in for the 3D engine's PoiiData: the point of information the user tapped in the scene. */
package app.core.scene.events

/** A tapped point of information [infoPoiID] on configuration [instanceId]. */
data class PoiiData(
    @JvmField val instanceId: Long,
    @JvmField val infoPoiID: Long,
)
