/*
 * Holds one GLSL ES 2 vertex program as a single Java string constant that splits the work between
 * stages: it passes world position, normal and tangent on for per-fragment use, and also computes
 * a per-vertex light with the same formula as the LOW stage. Light is (dot(v_normal,
 * -u_light_direction) + 2.5) * 0.25, so a normal facing the light gives 0.875 and one facing away
 * 0.375, before the emissive colour is added and rgb clamped to 0..1. Fresnel rides in the alpha
 * of v_lightColor, so one varying carries both values; it stays 0.0 when reflectionTextureFlag is
 * undefined and is not clamped with the colour.
 */
package app.collections;

/**
 * Vertex source of the MEDIUM detail material shader. It passes the world position, normal and
 * tangent for the fragment stage's per-fragment normals, the per-vertex light colour in rgb with
 * the reflection fresnel in alpha, and one UV set per texture.
 */
public final class MediumDetailShaders {

    /**
     * Private and empty, so the class is never instantiated and only its static CONTENT is used.
     * Fresnel is max(0, dot(direction to u_cameraPosition.xyz, v_normal)), times 1 - u_shininess
     * only when shininessFlag is defined without HBMModelFlag: a cosine of 0.8 with shininess 0.25
     * gives 0.6. Diffuse, specular, normal and bump UVs are offset by their transform's xy and
     * scaled by its zw, so (0, 0.5, 2, 2) turns (0.25, 0.25) into (0.5, 1.0); ambient and
     * alpha-mask UVs pass a_texCoord0 unchanged. Varying names and types must match the fragment
     * stage, or linking fails.
     */
    private MediumDetailShaders() {
    }

    /** The GLSL ES 2 vertex stage of the MEDIUM material shader. */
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
            "uniform vec3 u_light_direction;\n" +
            "#ifdef emissiveColorFlag\n" +
            "    uniform vec4 u_emissiveColor;\n" +
            "#endif\n" +
            "#ifdef reflectionTextureFlag\n" +
            "    uniform vec4 u_cameraPosition;\n" +
            "    #if !defined(HBMModelFlag) && defined(shininessFlag)\n" +
            "        uniform float u_shininess;\n" +
            "    #endif\n" +
            "#endif\n" +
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
            "varying vec4 v_lightColor;\n" +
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
            "    // light color per vertex (rgb), fresnel in alpha\n" +
            "    float light = (dot(v_normal, -u_light_direction) + 2.5) * 0.25;\n" +
            "    vec3 lightColor = vec3(light, light, light);\n" +
            "    #ifdef emissiveColorFlag\n" +
            "        lightColor += u_emissiveColor.xyz;\n" +
            "    #endif\n" +
            "    float fresnel = 0.0;\n" +
            "    #ifdef reflectionTextureFlag\n" +
            "        fresnel = max(0.0, dot(normalize(u_cameraPosition.xyz - worldPos.xyz), v_normal));\n" +
            "        #if !defined(HBMModelFlag) && defined(shininessFlag)\n" +
            "            fresnel *= (1.0 - u_shininess);\n" +
            "        #endif\n" +
            "    #endif\n" +
            "    v_lightColor = vec4(clamp(lightColor, 0.0, 1.0), fresnel);\n" +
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
