/** Stand-in for the 3D engine's VertexAttribute (app.model): what one attribute of a vertex holds, and how many floats. */
package app.model

/** A vertex attribute. */
class VertexAttribute(
    @JvmField val usage: Usage,
    @JvmField val numComponents: Int,
    /** Its set, for texture coordinates. */
    @JvmField val unit: Int = 0,
) {
    enum class Usage { POSITION, NORMAL, TANGENT, COLOR, TEXTURE_COORDINATES }

    companion object {
        @JvmStatic fun position() = VertexAttribute(Usage.POSITION, 3)
        @JvmStatic fun normal() = VertexAttribute(Usage.NORMAL, 3)
        @JvmStatic fun tangent() = VertexAttribute(Usage.TANGENT, 4)
        @JvmStatic fun color() = VertexAttribute(Usage.COLOR, 4)
        @JvmStatic fun texCoords(unit: Int) = VertexAttribute(Usage.TEXTURE_COORDINATES, 2, unit)
    }
}
