/** Stand-in for the 3D engine's LayerModel: a model drawn in named layers. */
package render.models.layers;

/** A layered model. */
public interface LayerModel {
    /** The names of its layers. */
    Iterable<String> layerNames();
}
