/** Stand-in for the 3D engine's StringBuilders: starts texts. */
package textutil;

/** Text builders. */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** A builder starting with [start]. */
    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }
}
