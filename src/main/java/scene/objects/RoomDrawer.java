package scene.objects;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import math.vector.vec4.Colors;

/**
 * Draws a room in steps. Floor corners are placed until the loop closes, then one more placement
 * sets the ceiling height.
 */
public class RoomDrawer extends ComposedObj {

    /** Enum defining the current drawing state, so the steps for drawing a room. */
    public enum DrawState {
        FLOOR_CORNERS, UP_CEILING, FINISHED
    }

    public DrawState state;
    public final Array<Vector3> corners;
    /** Line strip for floor designed with inserted corners. */
    public  LineStrip floorStrip;
    public  LineStrip ceilingStrip;
    /** The dragger used in drawing the room. */
    public Dragger dragger;

    public RoomDrawer(BasicObj modelObject, PerspectiveCamera camera) {
        super(modelObject);

        state = DrawState.FLOOR_CORNERS;

        // Create the dragger.
        dragger = new Dragger(this, camera);
        corners = new Array<>();

        dragger.setListener(this::onPlace, false);
        dragger.onMove = this::previewStrip;

    }

    /**
     * hide and show toggle whether the dragger responds to touches.
     */
    @Override
    public void hide() {
        super.hide();
        // The dragger is gone once the room is finished.
        if (dragger != null) {
            dragger.enabled = false;
        }
    }

    @Override
    public void remove() {
        // The corners are cleared and the dragger callbacks detached before the parent removal.
        corners.clear();

        if (dragger != null) {
            // Release the dragger callbacks.
            dragger.setListener(null, false);
            dragger.onMove = null;
        }
        super.remove();
    }

    @Override
    public void show() {
        super.show();
        if (dragger != null) {
            dragger.enabled = true;
        }
    }

    /**
     * Placements are ignored while the dragger is hidden.
     */
    public final void onPlace(Vector3 position, Quaternion rotation) {
        if (!dragger.getVisibility()) { return; }

        switch (state) {

            // Floor corners.
            case FLOOR_CORNERS:

                // Check if there are enough corners and if the position is close enough to the
                // first corner.
                if (corners.size > 3 && corners.first().dst(position) <= 150.0F) {
                    // Reached only with at least four corners and a tap within 150 units of the
                    // first one. The first corner is appended again, which closes the floor loop.
                    addCorner(corners.first());
                    state = DrawState.UP_CEILING;
                    // Change dragger support axis :
                    final Vector3 supportPoint = corners.first();
                    // Further placements move along the vertical axis through the first corner.
                    // supportPoint is that corner's own instance, not a copy.
                    final Vector3 supportAxis = Vector3.Y.cpy();
                    if (dragger.supportMode != Dragger.SupportMode.SUPPORT_AXIS) {
                        dragger.supportPoint = supportPoint;
                        dragger.supportAxis = supportAxis;
                        dragger.supportMode = Dragger.SupportMode.SUPPORT_AXIS;
                    }
                    break;
                }

                addCorner(position);

                break;

            // Up ceiling.
            case UP_CEILING:

                // The ceiling cannot go below the floor, and the caller's vector is clamped in
                // place.
                if (position.y < corners.first().y) {
                    position.y = corners.first().y;
                }

                // The ceiling sits at the placed y: each corner is raised by its height above the
                // floor. With the floor at y = 100 and a tap at y = 350, the ceiling corners sit
                // at y = 350.
                final float ceilingHeight = position.y - corners.first().y;
                // Counted before the loop, so appended entries are not revisited. i + 1 stays
                // within the original corners, the last of which is the repeated first corner.
                final int corners_count = corners.size - 1;

                for (int i = 0; i < corners_count; i++) {
                    // Each floor edge adds three points: the floor corner itself, its raised copy,
                    // and the next corner raised.
                    corners.add(corners.get(i));
                    corners.add(corners.get(i).cpy().add(0, ceilingHeight, 0));

                    corners.add(corners.get(i + 1).cpy().add(0, ceilingHeight, 0));
                }

                // Add the placed position as last corner.
                addCorner(position);
                dragger.enabled = false;

                state = DrawState.FINISHED;
                break;
        }

    }

    /**
     * Rebuilds the floor strip from the whole list on every call, detaching the previous strip
     * first.
     */
    public final void addCorner(Vector3 corner) {
        corners.add(corner);
        if (floorStrip != null) {
            removeChild(floorStrip);
        }
        floorStrip = new LineStrip(this, LineStrip.defaultStyle, corners);
    }

    /** Displays a preview strip from the last added corner to the given point.
     * @param point current point, free one (not locked to existing corner).
     */
    public final void previewStrip(final Vector3 point) {

        // ceilingStrip also holds the floor-phase preview, so each state replaces it.
        switch (state) {
            case FLOOR_CORNERS:

                // Only preview when the dragger is visible and there are corners.
                if (!dragger.getVisibility() || corners.size <= 0) {
                    removeChild(ceilingStrip);
                    break;
                }

                removeChild(ceilingStrip);

                final Array<Vector3> lastSegment = new Array<>();
                lastSegment.add(corners.get(corners.size - 1));
                lastSegment.add(point);
                ceilingStrip = new LineStrip(this, LineStrip.defaultStyle, lastSegment);

                break;

            case UP_CEILING:

                // The point is clamped in place, as in onPlace.
                if (point.y < corners.first().y) {
                    point.y = corners.first().y;
                }

                if (ceilingStrip != null) {
                    removeChild(ceilingStrip);
                }

                // Starts with the segment from the last corner to the point. Then, for each floor
                // edge, it adds a vertical line and the matching top edge.
                final Array<Vector3> lastWall = new Array<>();
                lastWall.add(corners.get(corners.size - 1));
                lastWall.add(point);

                final float ceilingPreviewHeight = point.y - corners.first().y;
                final int corners_count = corners.size - 1;

                for (int i = 0; i < corners_count; i++) {
                    lastWall.add(corners.get(i), corners.get(i).cpy().add(0, ceilingPreviewHeight, 0));
                    lastWall.add(corners.get(i).cpy().add(0, ceilingPreviewHeight, 0),
                            corners.get(i + 1).cpy().add(0, ceilingPreviewHeight, 0));
                }

                ceilingStrip = new LineStrip(this, Colors.BLUE, lastWall);
                break;

            // Once finished, the preview and the dragger are dropped, and dragger is null
            // afterwards.
            case FINISHED:
                removeChild(ceilingStrip);
                if (dragger != null) {
                    dragger.onMove = null;
                    removeChild(dragger);
                    dragger = null;
                }
                break;
        }

    }

}
