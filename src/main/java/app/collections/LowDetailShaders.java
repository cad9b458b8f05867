/*
 * Holds one GLSL ES 2 vertex program as a single Java string constant that does all the lighting
 * per vertex, so the fragment stage only receives interpolated, ready values. Light is
 * (dot(normal, -u_light_direction) + 2.5) * 0.25, which keeps surfaces turned away from the light
 * still lit: a normal facing the light gives 0.875, one edge-on 0.625, one facing away 0.375. The
 * emissive colour, when its flag is set, is then added and each channel clamped to 0..1. With a
 * reflection texture, fresnel is the cosine between the normal and the direction to the camera,
 * floored at 0.
 */
package app.collections;

/**
 * Vertex source of the LOW detail material shader. It lights each vertex and hands the fragment
 * stage everything it needs as varyings: the light colour (directional light and emissive), the
 * fake reflection's sphere-map position and fresnel, and one UV set per texture.
 */
public final class LowDetailShaders {

    /**
     * Private and empty, so the class is never instantiated and only its static CONTENT is used.
     * Fresnel is scaled by 1 - u_shininess only when shininessFlag is defined without
     * HBMModelFlag: a cosine of 0.8 with shininess 0.25 gives 0.6. The sphere-map coordinate is
     * the normal projected onto u_cameraRight and u_cameraUp and then negated, so each component
     * stays in -1..1 when those vectors are unit length. This program has no tangent, normal-map
     * or bump inputs; varying names and types must match the fragment stage it links with.
     */
    private LowDetailShaders() {
    }

    /** The GLSL ES 2 vertex stage of the LOW material shader. */
    public static final String CONTENT =
            "#ifdef GL_ES\n" +
            "    precision highp float;\n" +
            "#endif\n" +
            "attribute vec3 a_position;\n" +
            "attribute vec3 a_normal;\n" +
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
            "    uniform vec3 u_cameraRight;\n" +
            "    uniform vec3 u_cameraUp;\n" +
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
            "varying vec3 v_lightColor;\n" +
            "#ifdef reflectionTextureFlag\n" +
            "    varying vec2 v_sphereMap;\n" +
            "    varying float v_fresnel;\n" +
            "#endif\n" +
            "#ifdef diffuseTextureFlag\n" +
            "    varying vec2 v_diffuseUV;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    varying vec2 v_specularUV;\n" +
            "#endif\n" +
            "#ifdef ambientTextureFlag\n" +
            "    varying vec2 v_ambientUV;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    varying vec2 v_alphaMaskUV;\n" +
            "#endif\n" +
            "void main() {\n" +
            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);\n" +
            "    vec3 normal = normalize(u_normalMatrix * a_normal);\n" +
            "    // same light as the HIGH fragment stage, computed once per vertex\n" +
            "    float light = (dot(normal, -u_light_direction) + 2.5) * 0.25;\n" +
            "    vec3 lightColor = vec3(light, light, light);\n" +
            "    #ifdef emissiveColorFlag\n" +
            "        lightColor += u_emissiveColor.xyz;\n" +
            "    #endif\n" +
            "    v_lightColor = clamp(lightColor, 0.0, 1.0);\n" +
            "    #ifdef reflectionTextureFlag\n" +
            "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);\n" +
            "        float fresnel = max(0.0, dot(camDir, normal));\n" +
            "        #if !defined(HBMModelFlag) && defined(shininessFlag)\n" +
            "            fresnel *= (1.0 - u_shininess);\n" +
            "        #endif\n" +
            "        v_fresnel = fresnel;\n" +
            "        v_sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal)); //normal in screen space\n" +
            "    #endif\n" +
            "    #ifdef diffuseTextureFlag\n" +
            "        v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;\n" +
            "    #endif\n" +
            "    #ifdef specularTextureFlag\n" +
            "        v_specularUV = u_specularUVTransform.xy + a_texCoord0 * u_specularUVTransform.zw;\n" +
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
