/*
 * Lets a shadable scene object write attribute values into the per-layer data of its model
 * component. Each of the three methods fetches the MODEL component and does nothing when it is
 * absent. Each reaches the layer data by casting the component's model to SceneLayeredModel. They
 * differ in which layers they touch and in whether a missing entry gets created.
 */
package scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import components.model.ComponentType;
import components.model.ModelComponent;
import render.models.layers.LayerData;
import render.models.layers.LayerModel;
import scene.rendering.gl.models.SceneLayeredModel;
import simulation.data.attributes.AttributeKey;

/** Shadable object whose model attributes can be set. */
public abstract class AttributedObj extends SimpleObj implements Shadable {

  /**
   * Default (and public) constructor.
   * @param model use this in order to draw onscreen a 3D object.
   */
  public AttributedObj(BasicObj model) {
    super(model);
  }

  @Override
  public <Data> void createAttribute(AttributeKey attribute, Data data) {
    final ModelComponent modelComponent = (ModelComponent)getComponent(ComponentType.MODEL);
    if (modelComponent != null) {
        // Create the given attribute on every layer
        // ------------------------------------------
        final LayerModel layers = modelComponent.model;
        // Get-or-create per layer: an existing entry for this layer and key has its value
        // overwritten, otherwise a new entry is created first. Calling twice with the same key
        // leaves one entry per layer holding the latest data.
        for (final String layerName: layers.layerNames()) {
          // The model must be a SceneLayeredModel, or this cast throws ClassCastException.
          final SceneLayeredModel layer = (SceneLayeredModel) layers;
          final LayerData dataPerLevel = layer.layerData;
          (dataPerLevel.has(layerName, attribute)
                  ? dataPerLevel.get(layerName, attribute)
                  : dataPerLevel.create(layerName, attribute)).setValue(data);
        }
    }
  }

  @Override
  public <Data> void updateAttribute(String layerName, AttributeKey attribute, Data data) {
    final ModelComponent modelComponent = (ModelComponent)getComponent(ComponentType.MODEL);
    if (modelComponent != null) {
        // Update the given attribute if it exists
        // ---------------------------------------
        final LayerModel layers = modelComponent.model;
        final SceneLayeredModel layer = (SceneLayeredModel) layers;
        final LayerData dataPerLevel = layer.layerData;
        // Unlike createAttribute, an absent entry stays absent and the data is dropped without
        // notice.
        if (dataPerLevel.has(layerName, attribute)) {   
          dataPerLevel.get(layerName, attribute).setValue(data);
        }
    }
  }

  @Override
  public <Data> void createAttribute(final String index, AttributeKey attribute, Data data) {
    // Same get-or-create as the all-layers variant, but limited to the single layer named by
    // index.
    final ModelComponent modelComponent = (ModelComponent)getComponent(ComponentType.MODEL);
    if (modelComponent != null) {
        // Create the given attribute
        // --------------------------
        final LayerModel layers = modelComponent.model;
        final SceneLayeredModel layer = (SceneLayeredModel) layers;
        final LayerData dataPerLevel = layer.layerData;

        (dataPerLevel.has(index, attribute)
                ? dataPerLevel.get(index, attribute)
                : dataPerLevel.create(index, attribute)).setValue(data);
    }
  }

}
