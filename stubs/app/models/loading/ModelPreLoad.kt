/** Stand-in for the 3D engine's ModelPreLoad: a model to load, described before its files are read. */
package app.models.loading

/** A model load request, holding its [descriptor]. */
class ModelPreLoad<D>(
    /** What to load. */
    @JvmField val descriptor: D,
    /** Name of the model. */
    @JvmField val name: String = "",
)
