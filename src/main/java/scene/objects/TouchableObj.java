package scene.objects;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import scene.engine.Gestures;

/**
 * Calls its listener on a tap, using only the first pointer and only while enabled with a listener
 * set. Key, drag, move, scroll and cancel events are never consumed.
 */
public abstract class TouchableObj extends SimpleObj implements InputProcessor {

    /**
     * Listener interface for when this dragger was clicked.
     */
    public interface Listener {

        /**
         * When this dragger was clicked to be put in place.
         * @param position current position of this dragger.
         * @param rotation current rotation of this dragger.
         */
        void onPlaced(final Vector3 position, final Quaternion rotation);

    }

    public final Vector2 touchPosition = new Vector2();
    public Listener listener = null;
    public boolean oneShot = false;
    /**
     * Disabled by default, so touches are ignored until enabled is set.
     */
    public boolean enabled = false;

    public TouchableObj(final BasicObj model) {
        super(model);
    }

    /**
     * Set a listener for this dragger. The listener is only set when none is set yet.
     * @param listener listener for when the dragger was clicked.
     * @param oneShot {@code true}: the next click will remove the listener, {@code false} keep the listener for all clicks.
     */
    public void setListener(final TouchableObj.Listener listener, final boolean oneShot) {
        // An existing listener is kept, so replacing it needs the field cleared first. oneShot is
        // always updated.
        if (this.listener == null) {
            this.listener = listener;
        }
        this.oneShot = oneShot;
    }

    @Override
    public boolean keyDown(final int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(final int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        if (pointer != 0 || listener == null || !enabled) {
            return false;
        }
        // This start point is compared on release to tell a tap from a drag.
        touchPosition.set(screenX, screenY);
        return true;
    }

    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        if (pointer != 0 || listener == null || !enabled) {
            return false;
        }
        // A tap consumes the release. A release that is not a tap is not consumed.
        if (Gestures.isTap(screenX, screenY, touchPosition)) {
            // If the click is directly on the dragger.
            listener.onPlaced(getWorldPosition().cpy(), getWorldRotation().cpy());
            if (oneShot) {
                // If the dragger was a one shot object.
                listener = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) { return false; }

    @Override
    public boolean touchCancelled(final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

}
