package math.vector;

public abstract class Vector<T extends Vector> {
  public abstract float lengthSquared();

  public abstract T scale(float scalar);

  public abstract float[] toArray();

  /** squared distance between 2 vectors */
  public abstract float distanceSquared(T b);

  /** distance between 2 vectors */
  public float distance(T b) {
    return (float) Math.sqrt(distanceSquared(b));
  }

  /**
   * return scaled version of vector with length = <code>length</code>
   *
   * @param length - resulting length
   */
  public T setLength(float length) {
    // Squaring drops the sign of length, keeping direction: (3,4).setLength(10) scales by
    // sqrt(100/25)=2, giving (6,8). A zero vector yields NaN.
    return scale((float) Math.sqrt(length * length / lengthSquared()));
  }
}
