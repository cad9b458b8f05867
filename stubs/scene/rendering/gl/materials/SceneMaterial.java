/** Stand-in for the 3D engine's SceneMaterial: a libgdx material made of the given attributes. */
package scene.rendering.gl.materials;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;

/** A material. */
public class SceneMaterial extends Material {
    public SceneMaterial(Attribute... attributes) {
        super(attributes);
    }
}
