/*
 * Wraps an ARCore plane with world-space data scaled by 1000. The constructor composes the parent
 * transform with the plane's center pose, multiplies only the resulting translation by 1000, and
 * scales the extents the same way. The nested mesh triangulates the plane's boundary polygon with
 * Delaunay and lifts its points onto y=0 at that same scale. getOrientation reads the type from
 * the wrapped plane on each call, so it follows later ARCore updates.
 */
package app.ar.render;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.google.ar.core.Plane;

import app.ar.tracking.PlaneOrientation;
import app.ar.tracking.RenderableMesh;
import app.ar.tracking.Tracker;
import math.matrix.Matrix42;
import math.vector.vec2.Vector22;
import math.vector.vec3.Vector32;

import java.nio.FloatBuffer;

/** The model for Planes */
public class PlaneModel implements Tracker {

    public final Plane plane;
    public final boolean upward;

    public final String planeId;
    public final Matrix42 anchorPose;
    public final Vector32 scaledPose;
    public final PlaneMesh mesh;
    public final Vector22 extent;

    /**
     * @param plane  A Plane object.
     * @param parent A transform to convert to world space. The transform of Plane will be
     *               multiplied with it.
     */
    public PlaneModel(Plane plane, Matrix42 parent, boolean upward) {
        if (plane == null) {
            throw new NullPointerException("plane cannot be null");
        }

        this.plane = plane;
        this.upward = upward;
        // The id comes from the plane's hashCode, not from any ARCore identifier.
        planeId = "Plane" + this.plane.hashCode();

        final float[] rawCenterPose = new float[16];
        this.plane.getCenterPose().toMatrix(rawCenterPose, 0);
        final Matrix42 SRT = parent.copy();
        // The center pose is flattened to a 16-float matrix and composed onto the parent
        // transform, so the pose ends up in the parent's space.
        SRT.mul(new Matrix42(rawCenterPose));
        anchorPose = SRT;


        // Only the translation is scaled and rotation is left alone; for example, a center 0.5
        // along x becomes 500.
        final Vector32 translation = anchorPose.getTranslation();
        scaledPose = new Vector32(translation);
        scaledPose.scale(1000);
        anchorPose.setTranslation(scaledPose);

        mesh = new PlaneMesh("Mesh-" + planeId, this.plane);

        // Extents use the same 1000 factor so they match the scaled translation; for example, an x
        // extent of 0.8 becomes 800.
        float extentX = this.plane.getExtentX() * 1000;
        float extentZ = this.plane.getExtentZ() * 1000;
        extent = new Vector22(extentX, extentZ);
        // The transformed up axis is computed but not kept.
        Vector32.UNIT_Y.copy().mul(anchorPose);
    }

    /** Return the orientation of plane Horizontal or Vertical */
    public PlaneOrientation getOrientation() {
        final Plane.Type planeType = plane.getType();

        // Any type other than the two horizontal ones maps to VERTICAL.
        if (planeType != Plane.Type.HORIZONTAL_DOWNWARD_FACING && planeType != Plane.Type.HORIZONTAL_UPWARD_FACING) {
            return PlaneOrientation.VERTICAL;
        }
        return PlaneOrientation.HORIZONTAL;
    }

    /** A Plane Mesh */
    public static class PlaneMesh implements RenderableMesh {
        public final int[] indices;
        public final float[] vertices;
        public final int triangleCount;
        public final int vertexCount;


        private PlaneMesh(String name, Plane plane) {
            FloatBuffer polygon = plane.getPolygon();
            // The polygon holds packed x,z pairs, so it is rewound to position zero before the
            // bulk read.
            polygon.rewind();
            final float[] vertices2d = new float[polygon.capacity()];
            polygon.get(vertices2d);
            final DelaunayTriangulator delaunayTriangulator = new DelaunayTriangulator();
            // Passing false marks the points as unsorted; the result holds three point indices per
            // triangle.
            final ShortArray shortArray = delaunayTriangulator.computeTriangles(vertices2d, false);
            triangleCount = shortArray.size / 3;
            indices = new int[shortArray.size];
            for (int i = 0; i < shortArray.size; i++) {
                indices[i] = shortArray.get(i);
            }
            // Each point takes two floats here but three in vertices.
            vertexCount = vertices2d.length / 2;
            vertices = new float[vertexCount * 3];

            for (int i = 0, j = 0; i < vertexCount; i++) {
                // Each x,z pair becomes x,0,z scaled by 1000; for example, (0.2, -0.1) yields
                // (200, 0, -100).
                final Vector32 v = new Vector32(vertices2d[j++], 0.f, vertices2d[j++]);
                vertices[i * 3] = v.x * 1000;
                vertices[i * 3 + 1] = 0;
                vertices[i * 3 + 2] = v.z * 1000;
            }
        }
    }

}
