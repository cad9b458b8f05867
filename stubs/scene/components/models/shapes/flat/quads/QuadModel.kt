/** Stand-in for the 3D engine's QuadModel: a flat rectangle model, textured or of one colour, with one zone "quad". */
package scene.components.models.shapes.flat.quads

import components.model.ModelComponent
import lib.app.toolbox.base.graphics.models.instances.SceneModel
import math.vector.vec3.Vector32
import math.vector.vec4.Color2
import render.textures.TextureAsset

/** A rectangle [width] by [height], facing [normal]. */
class QuadModel private constructor(
    @JvmField val width: Float,
    @JvmField val height: Float,
    @JvmField val normal: Vector32,
    @JvmField val texture: TextureAsset?,
    @JvmField val color: Color2?,
    @JvmField val uvOffset: Vector32,
) : ModelComponent() {
    constructor(width: Float, height: Float, normal: Vector32, texture: TextureAsset, uvOffset: Vector32) :
        this(width, height, normal, texture, null, uvOffset)

    constructor(width: Float, height: Float, normal: Vector32, color: Color2, uvOffset: Vector32) :
        this(width, height, normal, null, color, uvOffset)

    init {
        modelInstance = SceneModel().apply { zoneIds.add("quad") }
    }
}
