/** Stand-in for the 3D engine's ModelData (app.model.data): the files of a model being read (its binary buffer). */
package app.model.data

/** A model's data: the document's name and its binary buffer (a .bin or a .glb chunk), if any. */
class ModelData(
    @JvmField val name: String = "",
    @JvmField val binary: ByteArray? = null,
)
