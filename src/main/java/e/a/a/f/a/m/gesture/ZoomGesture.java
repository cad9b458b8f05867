/*
 * Recognizes pinch gestures from tracked pointers. It measures their spread as the length of the
 * mean absolute x and y offsets of the pointers from their centroid. Listeners read distance and
 * lastDistance to get the change in spread per drag. touchDragged evaluates only once every
 * pointer has moved. It counts the motion as zooming when the spread is not tiny, it changed
 * enough, and the centroid barely moved; otherwise it ends an active zoom. Changes to the pointer
 * set end an active zoom, and restart it only when the remaining spread exceeds the click
 * precision.
 */
package e.a.a.f.a.m.gesture;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import math.vector.vec2.Vector22;
import app.core.engine.base.util.ArrayCollection;
import app.core.game.view.scene.config.Settings;

public final class ZoomGesture implements GestureInput<ZoomGesture> {

    public boolean active;

    public final Collection<GestureListener<ZoomGesture>> listeners =
            new ArrayCollection<GestureListener<ZoomGesture>>(16);

    public final Map<Integer, TouchPointer> pointers =
            new HashMap<Integer, TouchPointer>();

    public final TouchPointer centroid = new TouchPointer(0f, 0f);
    public final Vector22 delta = new Vector22();

    /**
     * The current pointer spread in pixels, as computed by computeDistance.
     */
    public float distance;
    /**
     * The spread before the latest recomputation; distance minus lastDistance is the pinch change.
     */
    public float lastDistance;

    @Override
    public void addListener(GestureListener<ZoomGesture> listener) {
        listeners.add(listener);
    }

    public void fireEnd() {
        for (GestureListener<ZoomGesture> listener : listeners) {
            listener.onEnd(this);
        }
    }

    public void fireStart() {
        for (GestureListener<ZoomGesture> listener : listeners) {
            listener.onStart(this);
        }
    }

    public void update() {
        computeDistance();

        boolean stopDetected = active;
        // Setting lastDistance equal to distance means the jump caused by adding or removing a
        // pointer is not reported as a zoom step.
        lastDistance = distance;

        if (stopDetected) {
            active = false;
            fireEnd();
        }

        // Restart zoom only if the pointers are still far enough apart
        if (distance > Settings.current.clicPrecision && stopDetected) {
            active = true;
            fireStart();
        }

        for (TouchPointer p : pointers.values()) {
            p.touched = false;
        }

    }

    public void computeDistance() {
        // The previous spread is saved before it is recomputed, so callers can compare the two
        // afterwards.
        lastDistance = distance;

        if (pointers.isEmpty()) {
            centroid.position.setAll(0f);
            delta.setAll(0f);
        } else {

            delta.set(centroid.position);
            centroid.position.setAll(0f);

            for (TouchPointer p : pointers.values()) {
                centroid.position.add(p.position);
            }

            centroid.position.scaleInPlace(1f / (float) pointers.size());
            this.delta.scaleInPlace(-1f);
            this.delta.add(centroid.position);

            // For pointers at (0,0) and (6,8), the centroid is (3,4) and the mean offsets are x=3
            // and y=4, so the distance is 5, half the 10-pixel separation.
            float x = 0, y = 0;
            for (TouchPointer p : pointers.values()) {
                x += Math.abs(p.position.x - this.centroid.position.x);
                y += Math.abs(p.position.y - this.centroid.position.y);
            }

            x /= (float) this.pointers.size();
            y /= (float) this.pointers.size();

            distance = (float) Math.sqrt((x * x) + (y * y));
        }
    }

    @Override
    public void touchDown(int x, int y, int pointer, int button) {
        this.pointers.put(Integer.valueOf(pointer), new TouchPointer(x, y));
        update();
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        TouchPointer p = pointers.get(pointer);

        if (p != null) {
            p.position.x = x;
            p.position.y = y;
            p.touched = true;

            boolean allPointersTouched = true;
            for (TouchPointer pt : pointers.values()) {
                allPointersTouched = allPointersTouched && pt.touched;
            }

            if (allPointersTouched) {
                float precision = Settings.current.clicPrecision;
                computeDistance();

                // With a precision of 20, the drag is zooming only if the spread is over 4, it
                // changed by over 4, and the centroid moved less than 20.
                boolean d1 = distance > precision * 0.2f;
                boolean d2 = Math.abs(distance - lastDistance) > precision * 0.2f;
                // This check keeps fingers moving together, as in a pan, from counting as a zoom.
                boolean d3 = delta.length() < precision * 1f;

                boolean zooming = d1 && d2 && d3;

                if (zooming) {
                    if (!active) {
                        active = true;
                        fireStart();
                    }

                    for (GestureListener<ZoomGesture> listener : listeners) {

                        listener.onDrag(this);
                    }
                } else if (active) {
                    active = false;
                    fireEnd();
                }

                // The flags are reset so the next evaluation waits for every pointer to move
                // again.
                for (TouchPointer pt : pointers.values()) {
                    pt.touched = false;
                }
            }
        }

        return active;
    }

    @Override
    public void touchUp(int x, int y, int pointer, int button) {
        pointers.remove(pointer);
        update();
    }

}
