/** Stand-in for the 3D engine's FurnitureTransform: the moves the user made on furniture in the scene. */
package app.core.scene.transform

import com.badlogic.gdx.math.Matrix4

/**
 * The transformations of the scene's furniture, by configuration instance id; [targetId] is the
 * configuration moved, negative when they apply to the whole scene.
 */
data class FurnitureTransform(
    @JvmField val targetId: Long,
    @JvmField val transformationsMap: Map<Long, Matrix4>,
)
