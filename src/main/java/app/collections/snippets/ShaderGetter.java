package app.collections.snippets;

/**
 * A GLSL function that reads one material input and takes no arguments; the shader calls it by
 * name.
 */
public class ShaderGetter {
    /** The GLSL function name. */
    public final String name;
    /** The GLSL declaration of the function. */
    public final String code;

    /**
     * @param name the GLSL function name
     * @param code the GLSL declaration of the function
     */
    public ShaderGetter(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
