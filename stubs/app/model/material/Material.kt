/** Stand-in for the 3D engine's Material (app.model.material): a material's ids, values and textures by usage. */
package app.model.material

/** A material. */
class Material(id: String) {
    /** Its ids: the first is the one nodes use. */
    @JvmField val ids: MutableList<String> = arrayListOf(id)
    /** Its values (base colour, metalness...), by key. */
    @JvmField val values: MutableMap<String, Any> = LinkedHashMap()
    /** Its textures, by usage key. */
    @JvmField val textures: MutableMap<String, Any> = LinkedHashMap()

    /** A texture used by a material: the image index and the coordinate set. */
    class TextureSlot(
        @JvmField val texture: Int,
        @JvmField val texCoord: Int = 0,
    )
}
