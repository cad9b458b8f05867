/** Stand-in for the 3D engine toolbox's SceneModel: a model as the scene shows it, with its zones (materials) and the shades on them. */
package lib.app.toolbox.base.graphics.models.instances;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.app.toolbox.base.collections.ItemArray;
import lib.app.toolbox.base.materials.shading.Shade;

/** A model in the scene. */
public class SceneModel {
    /** The model's zones: the names its shades apply on. */
    public final ItemArray<String> zoneIds = new ItemArray<>(16);
    /** The shade applied on each zone. */
    public final Map<String, Shade> shades = new LinkedHashMap<>();

    /** The model's zones. */
    public ItemArray<String> getZoneIds() {
        return zoneIds;
    }
}
