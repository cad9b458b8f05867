/*
 * Tracks touch pointers by id and turns their combined movement into a drag gesture based on their
 * centroid. touchDown and touchUp change the pointer set and call update, which recomputes the
 * centroid. If a gesture was running, update ends it and restarts it with the remaining pointers,
 * so listeners see the new pointer count. touchDragged waits until every pointer has reported a
 * move since the last evaluation. It then fires start and drag if the centroid moved far enough,
 * or end if it did not.
 */
package e.a.a.f.a.m.gesture;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import math.vector.vec2.Vector22;
import app.core.engine.base.util.ArrayCollection;
import app.core.game.view.scene.config.Settings;

public final class RotationGesture implements GestureInput<RotationGesture> {

    /**
     * True between a fired start and its matching end.
     */
    public boolean active;

    public final Collection<GestureListener<RotationGesture>> listeners =
            new ArrayCollection<GestureListener<RotationGesture>>(16);

    public final Map<Integer, TouchPointer> pointers =
            new HashMap<Integer, TouchPointer>();

    public final TouchPointer centroid = new TouchPointer(0f, 0f);
    /**
     * The movement of the centroid since the previous centroid computation.
     */
    public final Vector22 delta = new Vector22();

    @Override
    public void addListener(GestureListener<RotationGesture> listener) {
        listeners.add(listener);
    }

    public void fireEnd() {
        for (GestureListener<RotationGesture> listener : listeners) {
            listener.onEnd(this);
        }
    }

    public void fireStart() {
        for (GestureListener<RotationGesture> listener : listeners) {
            listener.onStart(this);
        }
    }

    public int getPointerCount() {
        return pointers.size();
    }

    public void update() {
        // Compute centroid based on all points
        computeCentroid();

        // Any running gesture is treated as stopped whenever the pointer set changes.
        boolean stopDetected = active;
        if (stopDetected) {
            active = false;
            fireEnd();
        }

        // Restart the gesture with the remaining pointers
        if (stopDetected && !pointers.isEmpty()) {
            active = true;
            fireStart();
        }

        // Clearing the flags makes the next drag evaluation wait for all pointers to move again.
        for (TouchPointer p : pointers.values()) {
            p.touched = false;
        }
    }

    public void computeCentroid() {
        if (pointers.isEmpty()) {
            delta.setAll(0f);
            centroid.position.setAll(0f);
        } else {

            // delta = new - old is built in place: copy the old centroid, negate it, then add the
            // new one. For example, old (10,10) and new (14,13) give (4,3), length 5.
            delta.set(centroid.position);
            centroid.position.setAll(0f);

            for (TouchPointer p : pointers.values()) {
                centroid.position.add(p.position);
            }

            centroid.position.scaleInPlace(1f / (float) pointers.size());
            this.delta.scaleInPlace(-1f);
            this.delta.add(centroid.position);
        }
    }

    @Override
    public void touchDown(int x, int y, int pointer, int button) {
        // A repeated pointer id replaces the earlier entry, so the pointer count does not grow.
        pointers.put(pointer, new TouchPointer(x, y));
        update();
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        TouchPointer p = pointers.get(pointer);

        // Drags from an unknown pointer id are ignored, and only the current active state is
        // returned.
        if (p != null) {
            p.position.x = x;
            p.position.y = y;
            p.touched = true;

            boolean allPointersTouched = true;
            for (TouchPointer pt : pointers.values()) {
                allPointersTouched = allPointersTouched && pt.touched;
            }

            if (allPointersTouched) {

                computeCentroid();
                // The threshold is a fifth of the click precision; with a precision of 20, a
                // centroid move over 4 pixels drags, and a smaller move ends an active gesture.
                if (delta.length() > Settings.current.clicPrecision * 0.2f) {
                    if (!active) {
                        active = true;
                        fireStart();
                    }

                    for (GestureListener<RotationGesture> listener : listeners) {
                        listener.onDrag(this);
                    }

                } else if (active) {
                    active = false;
                    fireEnd();
                }

                for (TouchPointer pt : pointers.values()) {
                    pt.touched = false;
                }

            }
        }

        // Reports whether the gesture is running after this event.
        return active;
    }

    @Override
    public void touchUp(int screenX, int screenY, int pointer, int button) {
        pointers.remove(pointer);
        // update runs even when the id was not tracked, and it ends and restarts any active
        // gesture.
        update();
    }
}
