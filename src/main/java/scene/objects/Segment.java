/*
 * An undirected segment between two points, each copied into the segment's own vectors. equals
 * treats (a, b) and (b, a) as the same segment.
 */
package scene.objects;

import com.badlogic.gdx.math.Vector3;

public class Segment {

    public final Vector3 first = new Vector3();
    public final Vector3 second = new Vector3();

    public Segment() {
        // Empty because this constructor initializes first and second final values automatically
    }

    public Segment(Vector3 first, Vector3 second) {
        this.first.set(first);
        this.second.set(second);
    }

    public void set(Vector3 first, Vector3 second) {
        this.first.set(first);
        this.second.set(second);
    }

    @Override
    public boolean equals(Object object) {
        // A non-Segment argument makes this cast throw ClassCastException, while null passes the
        // cast and yields false.
        Segment other = (Segment) object;
        return other != null
                && ((this.first.equals(other.first) && this.second.equals(other.second))
                        || (this.first.equals(other.second) && this.second.equals(other.first)));
    }
}
