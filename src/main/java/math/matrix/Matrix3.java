package math.matrix;

/**
 * A 3x3 float matrix stored column-major, used as a 2D affine transform: values[6] and values[7]
 * hold the translation, as Vector22.transform reads them.
 */
public class Matrix3 {
  /** The 9 entries, column-major. */
  public final float[] values = new float[9];

  /** Builds the identity matrix. */
  public Matrix3() {
    values[0] = values[4] = values[8] = 1f;
  }
}
