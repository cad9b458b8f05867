package app.collections.snippets;

/**
 * GLSL structs of the lights the PBR shader takes as uniforms.
 */
public enum LightStruct {
    /**
     * Image-based light: three cube maps prefiltered for increasing roughness, each texel decoded
     * as exp(envCoeffs·texel + envOffsets); the irradiance as spherical harmonics, one 4x4
     * quadratic form per colour channel; the BRDF lookup texture read when useLutTexture is set.
     */
    IBL_LIGHT_STRUCT("IblLight",
            "struct IblLight {\n"
            + "    samplerCube envTexture[3];\n"
            + "    vec3 envCoeffs[3];\n"
            + "    vec3 envOffsets[3];\n"
            + "    mat4 diffuseSH[3];\n"
            + "    sampler2D lutTexture;\n"
            + "};\n"),
    /** A point light: world position, colour and intensity, falling off with the squared distance. */
    PONCTUAL_LIGHT_STRUCT("PonctualLight",
            "struct PonctualLight {\n"
            + "    vec3 position;\n"
            + "    vec3 color;\n"
            + "    float intensity;\n"
            + "};\n"),
    /** A directional light: the direction it shines in (world space), colour and intensity. */
    DIRECTIONAL_LIGHT_STRUCT("DirectionalLight",
            "struct DirectionalLight {\n"
            + "    vec3 direction;\n"
            + "    vec3 color;\n"
            + "    float intensity;\n"
            + "};\n");

    /** The GLSL type name. */
    public final String name;
    /** The GLSL struct declaration. */
    public final String shaderStruct;

    LightStruct(String name, String shaderStruct) {
        this.name = name;
        this.shaderStruct = shaderStruct;
    }
}
