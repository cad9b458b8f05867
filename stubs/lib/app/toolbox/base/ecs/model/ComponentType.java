/**
 * Stand-in for the 3D engine toolbox's ComponentType: the type key of model components, and the
 * model system that shades them (applyShade records the shade on the model's zones).
 */
package lib.app.toolbox.base.ecs.model;

import lib.app.toolbox.base.collections.ItemArray;
import lib.app.toolbox.base.materials.shading.Shade;

/** The model system and its type key. */
public class ComponentType {
    /** The model component. */
    public static final int MODEL = 1;

    /** Applies [shade] on the zones [zoneIds] of [component]'s model; false when it has none of them. */
    public boolean applyShade(Shade shade, ItemArray<String> zoneIds, ModelComponent component) {
        boolean applied = false;
        for (String zone : zoneIds) {
            if (component.modelInstance != null && component.modelInstance.getZoneIds().contains(zone)) {
                component.modelInstance.shades.put(zone, shade);
                applied = true;
            }
        }
        return applied;
    }
}
