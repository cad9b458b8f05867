/** Stand-in for the 3D engine's MaterialKeys (app.model.material): the keys of a material's values and textures. */
package app.model.material

/** Material keys. */
object MaterialKeys {
    const val BASE_COLOR = "baseColor"
    const val METALLIC = "metallic"
    const val ROUGHNESS = "roughness"
    const val BASE_COLOR_TEXTURE_USAGE = "baseColorTexture"
    const val NORMAL_TEXTURE_USAGE = "normalTexture"
    const val BUMP_TEXTURE_USAGE = "bumpTexture"
    const val EMISSIVE_TEXTURE_USAGE = "emissiveTexture"
    const val OCCLUSION_TEXTURE_USAGE = "occlusionTexture"
}
