package app.ar.anchor.util;

/**
 * Turns one AR value into another, such as a plane's information into its anchor.
 */
public interface Converter {
    /**
     * The value made from {@code object}.
     *
     * @param object the value to convert.
     * @return the converted value.
     */
    Object apply(Object object);
}
