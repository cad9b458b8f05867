/** Stand-in for the 3D engine's SceneLayeredModel: a layered model with its layers' attribute values. */
package scene.rendering.gl.models;

import java.util.ArrayList;
import java.util.List;

import render.models.layers.LayerData;
import render.models.layers.LayerModel;

/** A model with named layers. */
public class SceneLayeredModel implements LayerModel {
    public final List<String> layers = new ArrayList<>();
    public final LayerData layerData = new LayerData();

    @Override
    public Iterable<String> layerNames() {
        return layers;
    }
}
