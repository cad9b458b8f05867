package scene.objects;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * A point the user moves in the scene with a finger: it follows the finger on its support (the
 * horizontal plane through {@link #supportPoint}, or the line along {@link #supportAxis} through
 * it) and tells {@link #onMove} where it is; a tap places it (see {@link TouchableObj}).
 */
public class Dragger extends TouchableObj {

    /** What the dragger moves on. */
    public enum SupportMode {
        /** The plane through the support point, facing the support axis (the floor). */
        SUPPORT_PLANE,
        /** The line through the support point along the support axis. */
        SUPPORT_AXIS
    }

    /** Told where the dragger moved. */
    public interface MoveListener {
        void onMove(Vector3 point);
    }

    public MoveListener onMove;
    public SupportMode supportMode = SupportMode.SUPPORT_PLANE;
    public Vector3 supportPoint = new Vector3();
    public Vector3 supportAxis = Vector3.Y.cpy();
    public final PerspectiveCamera camera;

    public Dragger(final BasicObj parent, final PerspectiveCamera camera) {
        super(parent);
        this.camera = camera;
        setName("Dragger");
        setSelectable(false);
    }

    /** A press moves the dragger under the finger before it is taken as the start of a tap. */
    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        if (pointer == 0 && enabled && listener != null) {
            moveTo(screenX, screenY);
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    /** The dragger follows the first finger, and keeps its moves for itself, while enabled. */
    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        if (pointer != 0 || !enabled || listener == null) {
            return false;
        }
        moveTo(screenX, screenY);
        return true;
    }

    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        if (pointer == 0 && enabled && listener != null) {
            moveTo(screenX, screenY);
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Puts the dragger where the camera's ray through the view point (x, y) meets its support,
     * then tells onMove; nothing when the ray misses it.
     */
    public void moveTo(final int x, final int y) {
        // The camera's ray through the view point (x, y), in view pixels from the top left: the
        // near and far points of the view volume there.
        final float ndcX = 2f * x / camera.viewportWidth - 1f;
        final float ndcY = 1f - 2f * y / camera.viewportHeight;
        final Matrix4 inverse = new Matrix4(camera.combined).inv();
        final Vector3 near = new Vector3(ndcX, ndcY, -1f).prj(inverse);
        final Vector3 far = new Vector3(ndcX, ndcY, 1f).prj(inverse);
        final Ray ray = new Ray(near, far.sub(near).nor());
        final Vector3 point = new Vector3();
        if (supportMode == SupportMode.SUPPORT_AXIS) {
            // The point of the axis closest to the ray.
            final Vector3 axis = supportAxis.cpy().nor();
            final Vector3 w = supportPoint.cpy().sub(ray.origin);
            final float b = axis.dot(ray.direction);
            final float denominator = 1f - b * b;
            if (Math.abs(denominator) < 1e-6f) {
                return;
            }
            final float t = (b * w.dot(ray.direction) - w.dot(axis)) / denominator;
            point.set(supportPoint).mulAdd(axis, t);
        } else if (!Intersector.intersectRayPlane(ray, new Plane(supportAxis, supportPoint), point)) {
            return;
        }
        setPosition(point.x, point.y, point.z);
        if (onMove != null) {
            onMove.onMove(point.cpy());
        }
    }
}
