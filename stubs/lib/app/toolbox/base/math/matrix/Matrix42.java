/** Stand-in for the 3D engine toolbox's Matrix42: a 4x4 matrix, column-major, as libgdx's Matrix4.val. */
package lib.app.toolbox.base.math.matrix;

/** A 4x4 matrix. */
public class Matrix42 {
    /** The 16 entries, column-major. */
    public final float[] value = new float[16];

    public Matrix42() {
        value[0] = value[5] = value[10] = value[15] = 1f;
    }

    public Matrix42(float[] values) {
        System.arraycopy(values, 0, value, 0, 16);
    }

    /** Copies [other]. */
    public Matrix42 set(Matrix42 other) {
        System.arraycopy(other.value, 0, value, 0, 16);
        return this;
    }
}
