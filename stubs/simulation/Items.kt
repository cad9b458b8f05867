/** Stand-in for the 3D engine's Items: the descriptions of the items (furniture, accessories) put in the scene. */
package simulation

import app.model.Model

/** Item descriptions. */
object Items {
    /** An item: its name and its parsed model (null while it has none). */
    class Description(
        @JvmField val name: String,
        @JvmField val model: Model?,
    )
}
