/**
 * Stand-in for the 3D engine's scene.bounds.BoundingBox2: the viewer's box with its eight corners
 * named (B, C, D, E on the floor: back left, back right, front right, front left; F, G, H, I above
 * them), kept up to date as the box changes.
 */
package scene.bounds;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/** A box with named corners. */
public class BoundingBox2 extends lib.app.viewer.engine.scene.geometry.BoundingBox2 {
    public final Vector3 B = new Vector3(), C = new Vector3(), D = new Vector3(), E = new Vector3();
    public final Vector3 F = new Vector3(), G = new Vector3(), H = new Vector3(), I = new Vector3();

    @Override
    public BoundingBox set(Vector3 minimum, Vector3 maximum) {
        super.set(minimum, maximum);
        B.set(min.x, min.y, min.z);
        C.set(max.x, min.y, min.z);
        D.set(max.x, min.y, max.z);
        E.set(min.x, min.y, max.z);
        F.set(min.x, max.y, min.z);
        G.set(max.x, max.y, min.z);
        H.set(max.x, max.y, max.z);
        I.set(min.x, max.y, max.z);
        return this;
    }
}
