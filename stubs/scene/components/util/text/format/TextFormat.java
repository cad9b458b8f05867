/** Stand-in for the 3D engine's TextFormat: formats log texts. */
package scene.components.util.text.format;

/** Text formatting. */
public final class TextFormat {
    private TextFormat() {
    }

    /** [format] with [args], as String.format. */
    public static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
