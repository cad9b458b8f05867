/*
 * Holds one GLSL ES 2 vertex program as a single Java string constant, whose preprocessor flags,
 * defined ahead of it, decide which attributes, uniforms and varyings exist, so each texture's UV
 * varying is written only when that texture's flag is set. Each vertex goes to world space by
 * u_worldTrans and then to clip space by u_projViewTrans, while the normal and the tangent go
 * through u_normalMatrix and are normalised again. Diffuse, specular, normal and bump UVs are
 * offset by their transform's xy and scaled by its zw: with (0.5, 0, 0.5, 1), texCoord (1, 0.5)
 * becomes (1.0, 0.5). Ambient and alpha-mask UVs take a_texCoord0 unchanged.
 */
package app.collections;

/**
 * Vertex source of the HIGH detail material shader. The fragment stage lights each fragment
 * itself, so this only passes the world position, normal, tangent and one UV set per texture.
 */
public final class HighDetailShaders {

    /**
     * Private and empty, so the class is never instantiated and only its static CONTENT is used.
     * An edit to that string changes the program's interface: GL finds attributes and uniforms by
     * name, so a renamed one no longer receives its value, and every varying must keep the name
     * and type the fragment stage declares, or the program fails to link.
     */
    private HighDetailShaders() {
    }

    /** The GLSL ES 2 vertex stage of the HIGH material shader. */
    public static final String CONTENT =
            "#ifdef GL_ES\n" +
            "    precision highp float;\n" +
            "#endif\n" +
            "attribute vec3 a_position;\n" +
            "attribute vec3 a_normal;\n" +
            "#ifdef tangentFlag\n" +
            "    attribute vec3 a_tangent;\n" +
            "#endif\n" +
            "attribute vec2 a_texCoord0;\n" +
            "uniform mat4 u_worldTrans;\n" +
            "uniform mat4 u_projViewTrans;\n" +
            "uniform mat3 u_normalMatrix;\n" +
            "#ifdef diffuseTextureFlag\n" +
            "    uniform vec4 u_diffuseUVTransform;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    uniform vec4 u_specularUVTransform;\n" +
            "#endif\n" +
            "#ifdef normalTextureFlag\n" +
            "    uniform vec4 u_normalUVTransform;\n" +
            "#endif\n" +
            "#ifdef bumpTextureFlag\n" +
            "    uniform vec4 u_secondNormalUVTransform;\n" +
            "#endif\n" +
            "varying vec3 v_position;\n" +
            "varying vec3 v_normal;\n" +
            "#ifdef tangentFlag\n" +
            "    varying vec3 v_tangent;\n" +
            "#endif\n" +
            "#ifdef diffuseTextureFlag\n" +
            "    varying vec2 v_diffuseUV;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    varying vec2 v_specularUV;\n" +
            "#endif\n" +
            "#ifdef normalTextureFlag\n" +
            "    varying vec2 v_normalUV;\n" +
            "#endif\n" +
            "#ifdef bumpTextureFlag\n" +
            "    varying vec2 v_secondNormalUV;\n" +
            "#endif\n" +
            "#ifdef ambientTextureFlag\n" +
            "    varying vec2 v_ambientUV;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    varying vec2 v_alphaMaskUV;\n" +
            "#endif\n" +
            "void main() {\n" +
            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);\n" +
            "    v_position = worldPos.xyz;\n" +
            "    v_normal = normalize(u_normalMatrix * a_normal);\n" +
            "    #ifdef tangentFlag\n" +
            "        v_tangent = normalize(u_normalMatrix * a_tangent);\n" +
            "    #endif\n" +
            "    #ifdef diffuseTextureFlag\n" +
            "        v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;\n" +
            "    #endif\n" +
            "    #ifdef specularTextureFlag\n" +
            "        v_specularUV = u_specularUVTransform.xy + a_texCoord0 * u_specularUVTransform.zw;\n" +
            "    #endif\n" +
            "    #ifdef normalTextureFlag\n" +
            "        v_normalUV = u_normalUVTransform.xy + a_texCoord0 * u_normalUVTransform.zw;\n" +
            "    #endif\n" +
            "    #ifdef bumpTextureFlag\n" +
            "        v_secondNormalUV = u_secondNormalUVTransform.xy + a_texCoord0 * u_secondNormalUVTransform.zw;\n" +
            "    #endif\n" +
            "    #ifdef ambientTextureFlag\n" +
            "        v_ambientUV = a_texCoord0;\n" +
            "    #endif\n" +
            "    #ifdef alphaMaskFlag\n" +
            "        v_alphaMaskUV = a_texCoord0;\n" +
            "    #endif\n" +
            "    gl_Position = u_projViewTrans * worldPos;\n" +
            "}\n";
}
