/** Stand-in for the 3D engine's Plane: a plane of the scene through a point, with its normal. */
package app.core.game.view.scene.geometry;

import com.badlogic.gdx.math.Vector3;

/** A plane through {@link #point}, facing {@link #normal}. */
public class Plane {
    /** A point of the plane. */
    public final Vector3 point = new Vector3();
    /** The plane's normal. */
    public final Vector3 normal = new Vector3(0f, 1f, 0f);
}
