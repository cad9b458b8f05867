/** Stand-in for the 3D engine's LogContext: the indentation of its log. */
package scene.logging;

/** The log's context. */
public final class LogContext {
    /** The indentation level of log lines. */
    public static int indent;

    private LogContext() {
    }
}
