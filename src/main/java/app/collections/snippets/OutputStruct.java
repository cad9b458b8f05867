package app.collections.snippets;

/**
 * GLSL structs that shader functions fill in.
 */
public enum OutputStruct {
    /** The light gathered at a fragment: the lighting functions add into both colours. */
    LIGHT_CALCULATION_OUTPUT("LightOutput",
            "struct LightOutput {\n"
            + "    vec3 diffuseColor;\n"
            + "    vec3 specularColor;\n"
            + "};\n");

    /** The GLSL type name. */
    public final String name;
    /** The GLSL struct declaration. */
    public final String shaderStruct;

    OutputStruct(String name, String shaderStruct) {
        this.name = name;
        this.shaderStruct = shaderStruct;
    }
}
