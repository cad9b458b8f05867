/*
 * Moves the camera along its view direction in response to pinch gestures. It claims the
 * controller's shared mode as ZOOM on start or on the first drag, moves the camera only while the
 * mode is ZOOM, and on end clears only ZOOM. A rotation or pan in progress therefore blocks
 * zooming until it ends.
 */
package e.a.a.f.a.m.camera;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

import app.core.game.view.scene.input.CameraController;
import app.core.game.view.scene.input.CameraController.Mode;
import e.a.a.f.a.m.gesture.GestureListener;
import e.a.a.f.a.m.gesture.ZoomGesture;

public final class CameraZoomListener implements GestureListener<ZoomGesture> {

    public final CameraController controller;

    public CameraZoomListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onDrag(ZoomGesture gesture) {

        CameraController c = controller;
        if (!c.enabled) {
            return;
        }

        if (c.mode == null) {
            c.mode = Mode.ZOOM;
        }

        if (c.mode == Mode.ZOOM) {
            Camera cam = c.camera;
            // The direction is copied because nor() normalizes in place and would change the
            // camera's own direction vector.
            Vector3 direction = cam.direction.cpy();

            // The viewport diagonal in pixels normalizes the change in pinch spread, so the same
            // finger motion zooms alike at any screen size.
            float d = (float) Math.sqrt(cam.viewportWidth * cam.viewportWidth
                    + cam.viewportHeight * cam.viewportHeight);

            float delta = gesture.distance - gesture.lastDistance;
            float zoomC = delta / d;
            // The step grows with the camera's distance from the origin, so zooming feels
            // proportional. For example, a 1000-pixel diagonal and a spread growth of 50 give
            // 0.05, and at distance 20 this gives 0.05 * 20 * 5 = 5 units times the sensitivity;
            // fingers moving apart move the camera forward.
            zoomC = cam.position.len() * zoomC * 5f
                    * CameraController.sensitivity.zoom;
            cam.position.add(direction.nor().scl(zoomC));

            // The controller is told about the new position after the camera has moved.
            controller.onCameraMoved(cam.position);
        }

    }

    @Override
    public void onEnd(ZoomGesture gesture) {
        CameraController c = controller;
        if (!c.enabled) {
            return;
        }

        if (controller.mode == Mode.ZOOM) {
            controller.mode = null;
        }

    }

    @Override
    public void onStart(ZoomGesture gesture) {
        CameraController c = controller;
        if (!c.enabled) {
            return;
        }

        if (c.mode == null) {
            c.mode = Mode.ZOOM;
        }
    }

}
