/**
 * Stand-in for ARCore's Pose (com.google.ar.core), a device service not served here: a rigid
 * transform, a translation in metres and a rotation quaternion (x, y, z, w), from the object's
 * frame to the world's.
 */
package com.google.ar.core;

/** A position and a rotation in the world. */
public class Pose {
    private final float[] translation = new float[3];
    private final float[] rotation = new float[4];

    /** The pose at {@code translation} (x, y, z) turned by {@code rotation} (qx, qy, qz, qw). */
    public Pose(float[] translation, float[] rotation) {
        System.arraycopy(translation, 0, this.translation, 0, 3);
        System.arraycopy(rotation, 0, this.rotation, 0, 4);
    }

    public float tx() { return translation[0]; }

    public float ty() { return translation[1]; }

    public float tz() { return translation[2]; }

    public float qx() { return rotation[0]; }

    public float qy() { return rotation[1]; }

    public float qz() { return rotation[2]; }

    public float qw() { return rotation[3]; }

    /** The pose's X axis in the world. */
    public float[] getXAxis() {
        return rotate(1f, 0f, 0f);
    }

    /** The pose's Z axis in the world (a camera looks along its minus Z). */
    public float[] getZAxis() {
        return rotate(0f, 0f, 1f);
    }

    /** Writes the pose as a column-major 4x4 matrix into {@code dest} from {@code offset}. */
    public void toMatrix(float[] dest, int offset) {
        float[] x = rotate(1f, 0f, 0f);
        float[] y = rotate(0f, 1f, 0f);
        float[] z = rotate(0f, 0f, 1f);
        float[][] columns = {x, y, z, translation};
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 3; r++) {
                dest[offset + c * 4 + r] = columns[c][r];
            }
            dest[offset + c * 4 + 3] = c == 3 ? 1f : 0f;
        }
    }

    /** The vector (vx, vy, vz) turned by the pose's rotation. */
    private float[] rotate(float vx, float vy, float vz) {
        float qx = rotation[0], qy = rotation[1], qz = rotation[2], qw = rotation[3];
        // v' = v + 2w(q x v) + 2 q x (q x v)
        float cx = qy * vz - qz * vy, cy = qz * vx - qx * vz, cz = qx * vy - qy * vx;
        float ccx = qy * cz - qz * cy, ccy = qz * cx - qx * cz, ccz = qx * cy - qy * cx;
        return new float[] {vx + 2f * (qw * cx + ccx), vy + 2f * (qw * cy + ccy), vz + 2f * (qw * cz + ccz)};
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "t:[%.3f, %.3f, %.3f] q:[%.3f, %.3f, %.3f, %.3f]",
                translation[0], translation[1], translation[2], rotation[0], rotation[1], rotation[2], rotation[3]);
    }
}
