/**
 * Stand-in for the 3D engine's CameraController: it holds the scene camera and takes the camera
 * gestures' calls. One finger orbits the camera around the scene's centre ({@link #rotate}),
 * two fingers pan it ({@link #panX}/{@link #panY}, applied by {@link #update}), a pinch moves it
 * along its view direction (the zoom listener moves it, then calls {@link #onCameraMoved}). The
 * camera is updated without its frustum, whose update needs gdx natives.
 */
package app.core.game.view.scene.input;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

import app.core.game.view.scene.geometry.Plane;

/** Moves the scene camera from the user's gestures. */
public class CameraController {

    /** What the user is doing with the camera. */
    public enum Mode { ROTATION, PAN, ZOOM }

    /** How strongly the camera follows the gestures. */
    public static class Sensitivity {
        /** Degrees turned per pixel dragged. */
        public float rotation = 0.25f;
        /** Factor of the pinch's effect. */
        public float zoom = 1f;
    }

    /** The region of the scene the camera looks at: its centre plane. */
    public static class Hull {
        private final Plane plane = new Plane();

        /** The plane through the scene's centre, facing up. */
        public Plane plane() {
            return plane;
        }
    }

    /** The sensitivity of every controller. */
    public static final Sensitivity sensitivity = new Sensitivity();

    public final Camera camera;
    public final Hull hull = new Hull();
    public boolean enabled = true;
    public boolean rotationEnabled = true;
    /** The gesture under way, null between gestures. */
    public Mode mode;
    public float panX;
    public float panY;
    public int panXSign = 1;
    public int panYSign = 1;

    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    /** A controller of [camera]. */
    public CameraController(Camera camera) {
        this.camera = camera;
    }

    /**
     * Orbits the camera around the scene's centre as the finger moves to (x, y): a horizontal move
     * turns it around the vertical axis, a vertical one tilts it. The first call of a gesture only
     * records where the finger is.
     */
    public void rotate(float x, float y) {
        if (Float.isNaN(lastX)) {
            lastX = x;
            lastY = y;
            return;
        }
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        Vector3 centre = hull.plane().point;
        camera.rotateAround(centre, Vector3.Y, -dx * sensitivity.rotation);
        Vector3 right = camera.direction.cpy().crs(camera.up).nor();
        camera.rotateAround(centre, right, -dy * sensitivity.rotation);
        camera.update(false);
    }

    /** Applies the pan the gesture set, moving the camera across its view, then clears it; ends a rotation's tracking when no gesture is under way. */
    public void update() {
        if (panX != 0f || panY != 0f) {
            Vector3 right = camera.direction.cpy().crs(camera.up).nor();
            Vector3 move = right.scl(-panX).add(camera.up.cpy().nor().scl(panY));
            camera.position.add(move);
            hull.plane().point.add(move);
            panX = 0f;
            panY = 0f;
            camera.update(false);
        }
        if (mode != Mode.ROTATION) {
            lastX = Float.NaN;
            lastY = Float.NaN;
        }
    }

    /** The camera moved to [position]: its matrices are brought up to date. */
    public void onCameraMoved(Vector3 position) {
        camera.update(false);
    }
}
