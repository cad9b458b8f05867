package app;

/**
 * Vertex-stage statements of the PBR shader that set each texture's varying UV, each behind its
 * texture's flag. The UV comes from the first UV set (a_texCoord0), moved by the texture's
 * transform (offset xy, scale zw); the ambient occlusion map takes it unchanged.
 */
public final class UvSetters {

    private UvSetters() {
    }

    /** v_diffuseUV from u_diffuseUVTransform. */
    public static final String DIFFUSE_UV = uv("diffuseTextureFlag", "v_diffuseUV", "u_diffuseUVTransform");
    /** v_metallicRoughnessUV from u_metallicRoughnessUVTransform. */
    public static final String METALLIC_ROUGHNESS_UV =
            uv("metallicRoughnessTextureFlag", "v_metallicRoughnessUV", "u_metallicRoughnessUVTransform");
    /** v_normalUV from u_normalUVTransform. */
    public static final String NORMAL_UV = uv("normalTextureFlag", "v_normalUV", "u_normalUVTransform");
    /** v_secondNormalUV (the bump map) from u_secondNormalUVTransform. */
    public static final String SECOND_NORMAL_UV =
            uv("bumpTextureFlag", "v_secondNormalUV", "u_secondNormalUVTransform");
    /** v_ambientUV, the UV set as it is. */
    public static final String AMBIENT_UV = "#ifdef ambientTextureFlag\n"
            + "    v_ambientUV = a_texCoord0;\n"
            + "#endif\n";
    /** v_emissiveUV from u_emissiveUVTransform. */
    public static final String EMISSIVE_UV = uv("emissiveTextureFlag", "v_emissiveUV", "u_emissiveUVTransform");
    /** v_atlasUV from u_atlasUVTransform. */
    public static final String ATLAS_UV = uv("atlasTextureFlag", "v_atlasUV", "u_atlasUVTransform");
    /**
     * With textureRotationFlag, turns the UVs of the material's own textures (diffuse,
     * metallic-roughness, normal) by u_textureRotation, a 2D affine transform; runs after the
     * setters above.
     */
    public static final String TEXTURE_ROTATION = "#ifdef textureRotationFlag\n"
            + rotate("diffuseTextureFlag", "v_diffuseUV")
            + rotate("metallicRoughnessTextureFlag", "v_metallicRoughnessUV")
            + rotate("normalTextureFlag", "v_normalUV")
            + "#endif\n";

    private static String uv(String flag, String varying, String transform) {
        return "#ifdef " + flag + "\n"
                + "    " + varying + " = " + transform + ".xy + a_texCoord0 * " + transform + ".zw;\n"
                + "#endif\n";
    }

    private static String rotate(String flag, String varying) {
        return "    #ifdef " + flag + "\n"
                + "        " + varying + " = (u_textureRotation * vec3(" + varying + ", 1.0)).xy;\n"
                + "    #endif\n";
    }
}
