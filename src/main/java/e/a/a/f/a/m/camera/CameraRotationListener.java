/*
 * Turns rotation-gesture events into camera moves: a one-pointer drag rotates the camera, and a
 * two-pointer drag sets the controller's pan amount and sign. The controller's mode field is
 * shared with the other gesture listeners. This listener claims ROTATION or PAN on start, or on
 * the first drag if none was claimed, and clears the mode on end only when it holds one of those
 * two, so an active zoom keeps its mode. The pan size is measured on the near plane of the
 * perspective frustum and then scaled out to the distance of the hull plane's point.
 */
package e.a.a.f.a.m.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;

import math.vector.vec2.Vector22;
import app.core.game.view.scene.geometry.Plane;
import app.core.game.view.scene.input.CameraController;
import app.core.game.view.scene.input.CameraController.Mode;
import e.a.a.f.a.m.gesture.GestureListener;
import e.a.a.f.a.m.gesture.RotationGesture;
import e.a.a.f.a.m.gesture.TouchPointer;

public final class CameraRotationListener
        implements GestureListener<RotationGesture> {

    public final CameraController controller;

    public CameraRotationListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onDrag(RotationGesture gesture) {
        CameraController c = controller;

        if (!c.enabled) {
            return;
        }

        if (c.mode == null) {
            // The mode can still be null here if onStart ran while the controller was disabled, or
            // with a pointer count other than 1 or 2.
            updateMode(gesture);
        }

        int pCount = gesture.getPointerCount();
        TouchPointer centroid = gesture.centroid;

        if (pCount == 1 && c.mode == Mode.ROTATION) {
            // Rotation
            if (c.rotationEnabled) {
                c.rotate(centroid.position.x, centroid.position.y);
            }

        } else if (pCount == 2 && c.mode == Mode.PAN) {
            // Pan with 2-fingers heuristic
            PerspectiveCamera pCam = (PerspectiveCamera) c.camera;
            Vector22 drag = gesture.delta;

            // 0.017453292 converts degrees to radians, so height = 2 * near * tan(fov / 2) is the
            // near-plane height; for fov 60 and near 1 that is about 1.155.
            float height = (float) (Math.tan(pCam.fieldOfView * 0.017453292f
                    * 0.5f) * pCam.near * 2.0);
            // The width follows from the aspect ratio; a 1920x1080 viewport gives a width of about
            // 1.155 * 1.778 = 2.05.
            float width = pCam.viewportWidth / pCam.viewportHeight * height;

            // Computes the absolute displacement in world coordinates
            float dragX = drag.x / pCam.viewportWidth * width;
            float dragY = drag.y / pCam.viewportHeight * height;

            // Scale the displacement by the distance from the camera to the
            // plane point
            Plane hullP = c.hull.plane();
            Vector3 fp = new Vector3().set(hullP.point);
            float pointDistance = fp.sub(pCam.position).len();

            // By similar triangles a near-plane shift grows in step with depth: with the hull
            // point 10 units away and near at 1, the world displacement is ten times the
            // near-plane value.
            dragX = dragX * pointDistance / pCam.near;
            dragY = dragY * pointDistance / pCam.near;

            float f = 1f;

            // Computes the drag direction
            c.panX = dragX * f;
            // The sign is kept apart from the value; a zero pan counts as positive.
            c.panXSign = c.panX < 0f ? -1 : 1;

            c.panY = dragY * f;
            c.panYSign = c.panY < 0f ? -1 : 1;
        }

    }

    @Override
    public void onEnd(RotationGesture gesture) {
        CameraController c = controller;
        Mode mode = c.mode;

        if (c.enabled
                && (mode == Mode.ROTATION
                        || mode == Mode.PAN)) {
            // Only rotation and pan are released here, so a zoom in progress is not cancelled when
            // this gesture ends.
            c.mode = null;
        }

    }

    @Override
    public void onStart(RotationGesture gesture) {
        updateMode(gesture);
    }

    /**
     * Assigns a mode only when none is set; with zero or three or more pointers it stays null, and
     * onDrag then does nothing.
     */
    public void updateMode(RotationGesture gesture) {
        int pCount = gesture.getPointerCount();
        CameraController c = controller;

        if (!c.enabled) {
            return;
        }

        if (c.mode == null) {
            if (pCount == 1) {
                c.mode = Mode.ROTATION;
            } else if (pCount == 2) {
                c.mode = Mode.PAN;
            }
        }
    }

}
