/** Stand-in for the 3D engine toolbox's Shade: a shade (material look) applied on model zones. */
package lib.app.toolbox.base.materials.shading;

/** A shade, by name. */
public class Shade {
    public final String name;

    public Shade(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
