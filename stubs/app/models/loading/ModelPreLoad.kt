/** Stand-in for the 3D engine's ModelPreLoad: a model to load, described before its files are read. */
package app.models.loading

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType

/** A model load request, holding its [descriptor]. */
class ModelPreLoad<D>(
    /** What to load. */
    @JvmField val descriptor: D,
    /** Name of the model. */
    @JvmField val name: String = "",
    /** The kind of model (a furniture, an accessory...); null when not said. */
    @JvmField val type: ModelType? = null,
)
