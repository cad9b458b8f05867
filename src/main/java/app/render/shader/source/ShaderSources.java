/*
 * Builds a table that maps each of the three resolution levels LOW, MEDIUM and HIGH to a
 * ShaderVariant, then serves lookups from it through getShader. Each variant holds a GLSL fragment
 * shader string and the CONTENT constant of a matching per-level collection class. All three
 * shaders run the same chain of preprocessor-selected steps: base color from a diffuse texture or
 * color, opacity, lighting, saturation and contrast, a luminosity offset, a screen-space fake
 * reflection, ambient occlusion, an alpha mask, and blend and alpha-test handling. They differ in
 * where lighting and reflection inputs come from: per-vertex varyings at LOW, a per-pixel normal
 * with per-vertex light at MEDIUM, and per-pixel light and fresnel at HIGH. The constructor fills
 * the table, and getShader throws IllegalArgumentException for any key the table lacks.
 */
package app.render.shader.source;

import app.collections.HighDetailShaders;
import app.collections.LowDetailShaders;
import app.collections.MediumDetailShaders;
import app.render.ObjectComponents;
import app.render.shader.ShaderVariant;
import java.util.EnumMap;
import java.util.Map;

/**
 * Implements ShaderSourceProvider with a table built eagerly. All three shader strings and
 * variants are created in the constructor even if only one level is ever requested, and getShader
 * does nothing but look one up.
 */
public class ShaderSources implements ShaderSourceProvider {

    /**
     * Keyed by ResolutionType and holding at most one variant per constant. After construction it
     * holds exactly the LOW, MEDIUM and HIGH entries. The field is public and mutable, and
     * getShader reads it at call time. Entries that other code puts or removes therefore change
     * what getShader returns or rejects.
     */
    public Map<ObjectComponents.ResolutionType, ShaderVariant> sourcesByResolution;

    /**
     * Builds and stores the variants in the order LOW, MEDIUM, HIGH, each under the same
     * resolution it was constructed with, so getShader(r) returns a variant made for r. The
     * strings test names such as diffuseTextureFlag and blendedFlag that they never define, so the
     * definitions supplied when the source is compiled decide which blocks survive. All three
     * share one color grade: intensity is dot(rgb, (0.2125, 0.7154, 0.0721)), whose weights sum to
     * 1. Saturation and contrast mixes and a u_luminosity offset follow, so u_saturation 0 turns
     * pure red into gray 0.2125 and u_contrast 0 gives flat 0.5 gray.
     */
    public ShaderSources() {
        // EnumMap needs the enum's Class object to size its storage and keeps entries in the
        // enum's declaration order. It throws NullPointerException for a null key on put, but
        // containsKey(null) just returns false, so getShader turns a null resolution into
        // IllegalArgumentException.
        sourcesByResolution = new EnumMap<ObjectComponents.ResolutionType, ShaderVariant>(ObjectComponents.ResolutionType.class);
        // One local is reused for all three variants. Each put stores the object itself, so
        // reassigning the local for the next level leaves entries already in the map unchanged.
        ShaderVariant variant;

        // LOW takes its lighting color, sphere-map offset and fresnel weight from the varyings
        // v_lightColor, v_sphereMap and v_fresnel, so its per-pixel work is texture reads and
        // arithmetic. The reflection lookup maps the pixel to [-1,1]. On an 800x600 target the
        // fragment at (600,150) gives (0.5,-0.5), the y flip makes it (0.5,0.5), and with a zero
        // offset the texture is read at 0.5+0.5*0.33 = 0.665 on both axes. Reflection alpha copies
        // its green channel. blendedFlag is checked before the 0.5 alpha test, so unblended
        // fragments keep alpha 1.0 and are never discarded.
        variant = new ShaderVariant(ObjectComponents.ResolutionType.LOW, LowDetailShaders.CONTENT,
                "#ifdef GL_ES                                                                       \n"+
                        "    precision highp float;                                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    uniform sampler2D u_diffuseTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    uniform sampler2D u_specularTexture;                                           \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    uniform sampler2D u_ambientTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionTextureFlag                                                       \n"+
                        "    uniform sampler2D u_reflectionTexture;                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    uniform sampler2D u_alphaMask;                                                 \n"+
                        "#endif                                                                             \n"+
                        "uniform vec2 u_screenSize;                  \n"+
                        "#ifdef diffuseColorFlag                                                            \n"+
                        "    uniform vec4 u_diffuseColor;                                                   \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionColorFlag                                                         \n"+
                        "    uniform vec4 u_reflectionColor;                                                \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularColorFlag                                                           \n"+
                        "    uniform vec4 u_specularColor;                                                  \n"+
                        "#endif                                                                             \n"+
                        "uniform float u_opacity;                       \n"+
                        "#ifdef shininessFlag                                                               \n"+
                        "    uniform float u_shininess;                                                     \n"+
                        "#endif                                                                             \n"+
                        "uniform vec3 u_luminosity;                  \n"+
                        "uniform float u_contrast;                     \n"+
                        "uniform float u_saturation;                 \n"+
                        "varying vec3 v_lightColor;                                                         \n"+
                        "#ifdef reflectionTextureFlag                                               \n"+
                        "    varying vec2 v_sphereMap;                                              \n"+
                        "    varying float v_fresnel;                                               \n"+
                        "#endif                                                                     \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    varying vec2 v_diffuseUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    varying vec2 v_specularUV;                                                     \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    varying vec2 v_ambientUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    varying vec2 v_alphaMaskUV;                                                    \n"+
                        "#endif                                                                             \n"+
                        "void main() {                                                              \n"+
                        "    vec4 finalColor;                                                       \n"+
                        "    #ifdef diffuseTextureFlag                                              \n"+
                        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n"+
                        "        #ifdef HBMModelFlag                                                \n"+
                        "            finalColor = diffuseTexture;                                   \n"+
                        "        #else                                                              \n"+
                        "            finalColor = diffuseTexture*u_diffuseColor;                    \n"+
                        "        #endif                                                             \n"+
                        "    #else                                                                  \n"+
                        "        finalColor = u_diffuseColor;                                       \n"+
                        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n"+
                        "            finalColor.xyz += u_specularColor.xyz;                         \n"+
                        "            finalColor.xyz /= 2.0;                                         \n"+
                        "        #endif                                                             \n"+
                        "    #endif                                                                 \n"+
                        "    finalColor.w *= u_opacity;                                             \n"+
                        "    finalColor.xyz *= v_lightColor;                                        \n"+
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n"+
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n"+
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n"+
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n"+
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n"+
                        "    finalColor.rgb += u_luminosity;                                        \n"+
                        "    #ifdef reflectionTextureFlag                                           \n"+
                        "        #ifdef specularTextureFlag                                         \n"+
                        "            vec4 specularTexture;                                          \n"+
                        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n"+
                        "        #endif                                                             \n"+
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n"+
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + v_sphereMap * 0.5; \n"+
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n"+
                        "        #ifdef reflectionColorFlag                                         \n"+
                        "            reflection.xyz *= u_reflectionColor.xyz;                       \n"+
                        "        #endif                                                             \n"+
                        "        #ifdef specularTextureFlag                                         \n"+
                        "            reflection *= specularTexture;                                 \n"+
                        "        #endif                                                             \n"+
                        "        #ifdef HBMModelFlag                                                \n"+
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n"+
                        "                reflection.xyz *= u_specularColor.xyz;                     \n"+
                        "            #endif                                                         \n"+
                        "            #ifdef shininessFlag                                           \n"+
                        "                finalColor.xyz += reflection.xyz*v_fresnel*u_shininess;    \n"+
                        "            #else                                                          \n"+
                        "                finalColor.xyz += reflection.xyz*v_fresnel;                \n"+
                        "            #endif                                                         \n"+
                        "        #else                                                              \n"+
                        "            reflection.w = reflection.y;                                   \n"+
                        "            finalColor += reflection*(1.0- v_fresnel);                     \n"+
                        "        #endif                                                             \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef ambientTextureFlag                                              \n"+
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef alphaMaskFlag                                                   \n"+
                        "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;             \n"+
                        "    #endif                                                                 \n"+
                        "    #ifndef blendedFlag                                                    \n"+
                        "        finalColor.w = 1.0;                                                \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef alphaTestFlag                                                   \n"+
                        "        if (finalColor.w < 0.5)                                            \n"+
                        "            discard;                                                       \n"+
                        "    #endif                                                                 \n"+
                        "    gl_FragColor = finalColor;                                             \n"+
                        "}                                                                          \n"
        );
        // Stores LOW under its own key. The later MEDIUM and HIGH puts use different keys, so
        // neither replaces this entry.
        sourcesByResolution.put(ObjectComponents.ResolutionType.LOW, variant);

        // MEDIUM keeps per-vertex lighting but widens v_lightColor to vec4: rgb scales the base
        // color, and alpha takes the place of the LOW fresnel weight in both reflection branches.
        // The normal is rebuilt per pixel. With tangentFlag, a frame is made by removing from
        // v_tangent its part along v_normal, and normal-map texels are decoded as x*2-1. A flat
        // texel (0.5,0.5,1.0) thus becomes (0,0,1), which maps to the normalized v_normal. That
        // normal, projected on u_cameraRight and u_cameraUp and negated, is the sphere-map offset.
        // Reflection alpha is the channel mean times 0.33, so white gives 0.99.
        variant = new ShaderVariant(ObjectComponents.ResolutionType.MEDIUM, MediumDetailShaders.CONTENT,

                "#ifdef GL_ES                                                                       \n"+
                        "    precision highp float;                                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    uniform sampler2D u_diffuseTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    uniform sampler2D u_specularTexture;                                           \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    uniform sampler2D u_ambientTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionTextureFlag                                                       \n"+
                        "    uniform sampler2D u_reflectionTexture;                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef normalTextureFlag                                                           \n"+
                        "    uniform sampler2D u_normalTexture;                                             \n"+
                        "#endif                                                                             \n"+
                        "#ifdef bumpTextureFlag                                                     \n"+
                        "    uniform sampler2D u_secondNormalTexture;                               \n"+
                        "#endif                                                                     \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    uniform sampler2D u_alphaMask;                                                 \n"+
                        "#endif                                                                             \n"+
                        "uniform vec3 u_cameraUp;                      \n"+
                        "uniform vec4 u_cameraPosition;          \n"+
                        "uniform vec3 u_cameraRight;                \n"+
                        "uniform vec2 u_screenSize;                  \n"+
                        "#ifdef diffuseColorFlag                                                            \n"+
                        "    uniform vec4 u_diffuseColor;                                                   \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularColorFlag                                                           \n"+
                        "    uniform vec4 u_specularColor;                                                  \n"+
                        "#endif                                                                             \n"+
                        "#ifdef shininessFlag                                                               \n"+
                        "    uniform float u_shininess;                                                     \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionColorFlag                                                         \n"+
                        "    uniform vec4 u_reflectionColor;                                                \n"+
                        "#endif                                                                             \n"+
                        "uniform float u_opacity;                       \n"+
                        "uniform vec3 u_luminosity;                  \n"+
                        "uniform float u_contrast;                     \n"+
                        "uniform float u_saturation;                 \n"+
                        "varying vec3 v_position;                      \n"+
                        "varying vec3 v_normal;                          \n"+
                        "#ifdef tangentFlag                                                                 \n"+
                        "    varying vec3 v_tangent;                                                        \n"+
                        "#endif                                                                             \n"+
                        "varying vec4 v_lightColor;                                                 \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    varying vec2 v_diffuseUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    varying vec2 v_specularUV;                                                     \n"+
                        "#endif                                                                             \n"+
                        "#ifdef normalTextureFlag                                                           \n"+
                        "    varying vec2 v_normalUV;                                                       \n"+
                        "#endif                                                                             \n"+
                        "#ifdef bumpTextureFlag                                                     \n"+
                        "    varying vec2 v_secondNormalUV;                                                 \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    varying vec2 v_ambientUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    varying vec2 v_alphaMaskUV;                                                    \n"+
                        "#endif                                                                             \n"+
                        "void main()                                                                \n"+
                        "{                                                                          \n"+
                        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);            \n"+
                        "    vec4 finalColor;                                                       \n"+
                        "    #ifdef diffuseTextureFlag                                              \n"+
                        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n"+
                        "        #ifdef HBMModelFlag                                                \n"+
                        "            finalColor = diffuseTexture;                                   \n"+
                        "        #else                                                              \n"+
                        "            finalColor = diffuseTexture*u_diffuseColor;                    \n"+
                        "        #endif                                                             \n"+
                        "    #else                                                                  \n"+
                        "        finalColor = u_diffuseColor;                                       \n"+
                        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n"+
                        "            finalColor.xyz += u_specularColor.xyz;                         \n"+
                        "            finalColor.xyz /= 2.0;                                         \n"+
                        "        #endif                                                             \n"+
                        "    #endif                                                                 \n"+
                        "    finalColor.w *= u_opacity;                                             \n"+
                        "    finalColor.xyz *= v_lightColor.rgb;                                    \n"+
                        "    #if defined(tangentFlag)                                                                                           \n"+
                        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                                       \n"+
                        "            vec3 B = cross(v_normal, T);                                                                               \n"+
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n"+
                        "           #ifdef normalTextureFlag // use normalmap                                                                   \n"+
                        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n"+
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"+
                        "               #ifdef bumpTextureFlag                                                                                  \n"+
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n"+
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n"+
                        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n"+
                        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n"+
                        "                       normal = tsb * texN;                                                                            \n"+
                        "               #endif                                                                                                  \n"+
                        "           #elif defined(bumpTextureFlag)                                                                              \n"+
                        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n"+
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"+
                        "           #else                                                                                                       \n"+
                        "               vec3 normal = normalize(v_normal);                                                                      \n"+
                        "           #endif                                                                                                      \n"+
                        "    #elif defined(normalTextureFlag)                                       \n"+
                        "        vec3 normal = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0).xyz;\n"+
                        "    #else                                                                  \n"+
                        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable\n"+
                        "    #endif                                                                 \n"+
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n"+
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n"+
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n"+
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n"+
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n"+
                        "    finalColor.rgb += u_luminosity;                                        \n"+
                        "    #ifdef reflectionTextureFlag                                           \n"+
                        "        #ifdef specularTextureFlag                                         \n"+
                        "            vec4 specularTexture;                                          \n"+
                        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n"+
                        "        #endif                                                             \n"+
                        "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space\n"+
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n"+
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;   \n"+
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n"+
                        "        #ifdef reflectionColorFlag                                         \n"+
                        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)\n"+
                        "        #endif                                                             \n"+
                        "        #ifdef specularTextureFlag                                         \n"+
                        "            reflection *= specularTexture; //mask of the specular          \n"+
                        "        #endif                                                             \n"+
                        "        #ifdef HBMModelFlag                                                \n"+
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n"+
                        "                reflection.xyz *= u_specularColor.xyz;                     \n"+
                        "            #endif                                                         \n"+
                        "            #ifdef shininessFlag                                           \n"+
                        "                finalColor.xyz += reflection.xyz * v_lightColor.a *u_shininess;\n"+
                        "            #else                                                          \n"+
                        "                finalColor.xyz += reflection.xyz * v_lightColor.a ;        \n"+
                        "            #endif                                                         \n"+
                        "        #else                                                              \n"+
                        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean\n"+
                        "            finalColor += reflection*(1.0 - v_lightColor.a);               \n"+
                        "        #endif                                                             \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef ambientTextureFlag                                              \n"+
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef alphaMaskFlag                                                   \n"+
                        "        finalColor.w = texture2D(u_alphaMask, v_alphaMaskUV).w;            \n"+
                        "    #endif                                                                 \n"+
                        "    #ifndef blendedFlag                                                    \n"+
                        "        finalColor.w = 1.0;                                                \n"+
                        "    #endif                                                                 \n"+
                        "    #ifdef alphaTestFlag                                                   \n"+
                        "        if (finalColor.w < 0.5)                                            \n"+
                        "            discard;                                                       \n"+
                        "    #endif                                                                 \n"+
                        "    gl_FragColor = finalColor;                                             \n"+
                        "}                                                                          \n");
        // Stores MEDIUM. A second put with the same key would replace the entry, so each level
        // gets exactly one put here.
        sourcesByResolution.put(ObjectComponents.ResolutionType.MEDIUM, variant);

        // HIGH lights each pixel: light = (dot(normal, -u_light_direction) + 2.5) * 0.25, which
        // lies between 0.375 and 0.875 for unit vectors. u_emissiveColor is added, and the sum is
        // clamped to [0,1] before it scales the color. Fresnel is max(0, dot(camDir, normal)),
        // reduced by (1 - u_shininess) for non-HBM materials. Under HBMModelFlag, with no diffuse
        // texture, a specular color and no specular texture, the diffuse and specular colors are
        // averaged: (0.8,0.2,0.2) and (0.2,0.2,0.6) give (0.5,0.2,0.4). The test against
        // u_alphaTest runs before the blendedFlag reset, so unblended fragments can still be
        // discarded.
        variant = new ShaderVariant(ObjectComponents.ResolutionType.HIGH, HighDetailShaders.CONTENT,
                "#ifdef GL_ES                                                                       \n"+
                        "    precision highp float;                                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    uniform sampler2D u_diffuseTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    uniform sampler2D u_specularTexture;                                           \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    uniform sampler2D u_ambientTexture;                                            \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionTextureFlag                                                       \n"+
                        "    uniform sampler2D u_reflectionTexture;                                         \n"+
                        "#endif                                                                             \n"+
                        "#ifdef normalTextureFlag                                                           \n"+
                        "    uniform sampler2D u_normalTexture;                                             \n"+
                        "#endif                                                                             \n"+
                        "#ifdef bumpTextureFlag                                                     \n"+
                        "    uniform sampler2D u_secondNormalTexture;                               \n"+
                        "#endif                                                                     \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    uniform sampler2D u_alphaMask;                                                 \n"+
                        "#endif                                                                             \n"+
                        "uniform vec4 u_cameraPosition;          \n"+
                        "uniform vec3 u_cameraDirection;        \n"+
                        "uniform vec3 u_cameraRight;                \n"+
                        "uniform vec3 u_cameraUp;                      \n"+
                        "uniform vec2 u_screenSize;                  \n"+
                        "#ifdef diffuseColorFlag                                                            \n"+
                        "    uniform vec4 u_diffuseColor;                                                   \n"+
                        "#endif                                                                             \n"+
                        "#ifdef emissiveColorFlag                                                           \n"+
                        "    uniform vec4 u_emissiveColor;                                                  \n"+
                        "#endif                                                                             \n"+
                        "#ifdef reflectionColorFlag                                                         \n"+
                        "    uniform vec4 u_reflectionColor;                                                \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularColorFlag                                                           \n"+
                        "    uniform vec4 u_specularColor;                                                  \n"+
                        "#endif                                                                             \n"+
                        "#ifdef shininessFlag                                                               \n"+
                        "    uniform float u_shininess;                                                     \n"+
                        "#endif                                                                             \n"+
                        "#ifdef alphaTestFlag                                                               \n"+
                        "    uniform float u_alphaTest;                                                     \n"+
                        "#endif                                                                             \n"+
                        "uniform float u_opacity;                       \n"+
                        "uniform vec3 u_luminosity;                  \n"+
                        "uniform float u_contrast;                     \n"+
                        "uniform float u_saturation;                 \n"+
                        "uniform vec3 u_light_direction;         \n"+
                        "varying vec3 v_position;                      \n"+
                        "varying vec3 v_normal;                          \n"+
                        "#ifdef tangentFlag                                                                 \n"+
                        "    varying vec3 v_tangent;                                                        \n"+
                        "#endif                                                                             \n"+
                        "#ifdef diffuseTextureFlag                                                          \n"+
                        "    varying vec2 v_diffuseUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef specularTextureFlag                                                         \n"+
                        "    varying vec2 v_specularUV;                                                     \n"+
                        "#endif                                                                             \n"+
                        "#ifdef normalTextureFlag                                                           \n"+
                        "    varying vec2 v_normalUV;                                                       \n"+
                        "#endif                                                                             \n"+
                        "#ifdef bumpTextureFlag                                                     \n"+
                        "    varying vec2 v_secondNormalUV;                                                 \n"+
                        "#endif                                                                             \n"+
                        "#ifdef ambientTextureFlag                                                          \n"+
                        "    varying vec2 v_ambientUV;                                                      \n"+
                        "#endif                                                                             \n"+
                        "#ifdef alphaMaskFlag                                                               \n"+
                        "    varying vec2 v_alphaMaskUV;                                                    \n"+
                        "#endif                                                                             \n"+
                        "                                                                                                                       \n"+
                        "void main() {                                                                                                          \n"+
                        "    // camdir ((pixel to cam vector))                                                                                  \n"+
                        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);                                                        \n"+
                        "                                                                                                                       \n"+
                        "    vec4 finalColor = vec4(1.0);                                                                                       \n"+
                        "    // diffuse                                                                                                         \n"+
                        "    #ifdef diffuseTextureFlag                                                                                          \n"+
                        "        vec4 diffuseTexture;                                                                                           \n"+
                        "        diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);                                                     \n"+
                        "        #if defined(HBMModelFlag)                                                                                      \n"+
                        "            finalColor = diffuseTexture;                                                                               \n"+
                        "        #else                                                                                                          \n"+
                        "            finalColor = diffuseTexture*u_diffuseColor;                                                                \n"+
                        "        #endif                                                                                                         \n"+
                        "    #else                                                                                                              \n"+
                        "        finalColor = u_diffuseColor;                                                                                   \n"+
                        "            #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))                 \n"+
                        "                finalColor.xyz += u_specularColor.xyz;                                                                 \n"+
                        "                finalColor.xyz /= 2.0;                                                                                 \n"+
                        "            #endif                                                                                                     \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // opacity                                                                                                         \n"+
                        "    #ifdef blendedFlag                                                                                                 \n"+
                        "        finalColor.w *= u_opacity;                                                                                     \n"+
                        "    #else                                                                                                              \n"+
                        "        finalColor.w = 1.0;                                                                                            \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // normals                                                                                                         \n"+
                        "    #if defined(tangentFlag)                                                                                           \n"+
                        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                                       \n"+
                        "            vec3 B = cross(v_normal, T);                                                                               \n"+
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n"+
                        "           #ifdef normalTextureFlag // use normalmap                                                                   \n"+
                        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n"+
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"+
                        "               #ifdef bumpTextureFlag                                                                                  \n"+
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n"+
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n"+
                        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n"+
                        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n"+
                        "                       normal = tsb * texN;                                                                            \n"+
                        "               #endif                                                                                                  \n"+
                        "           #elif defined(bumpTextureFlag)                                                                              \n"+
                        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n"+
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"+
                        "           #else                                                                                                       \n"+
                        "               vec3 normal = normalize(v_normal);                                                                      \n"+
                        "           #endif                                                                                                      \n"+
                        "    #elif defined(normalTextureFlag)                                                                                   \n"+
                        "        vec3 normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                            \n"+
                        "    #else                                                                                                              \n"+
                        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable                                 \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // specular                                                                                                        \n"+
                        "    #ifdef specularTextureFlag                                                                                         \n"+
                        "        vec4 specularTexture;                                                                                          \n"+
                        "        specularTexture = texture2D(u_specularTexture,v_specularUV);                                                   \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    float light = (dot(normal, vec3(-u_light_direction.x, -u_light_direction.y, -u_light_direction.z)) + 2.5)*0.25;    \n"+
                        "    vec3 lightColor = vec3(light, light, light); //\"color\" of the light                                              \n"+
                        "    #ifdef emissiveColorFlag                                                                                           \n"+
                        "        lightColor += u_emissiveColor.xyz; //we add emissive                                                           \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    finalColor.rgb *= clamp(lightColor, 0.0, 1.0);//clamp : avoid saturation which would turn texture not visible      \n"+
                        "                                                                                                                       \n"+
                        "    //luminosity and contrast                                                                                          \n"+
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                                                                      \n"+
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                                                               \n"+
                        "                                                                                                                       \n"+
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                                                              \n"+
                        "    // could substitute a uniform for this 1. and have variable saturation                                             \n"+
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);                                                      \n"+
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                                                              \n"+
                        "                                                                                                                       \n"+
                        "    // Apply brightness.                                                                                               \n"+
                        "    finalColor.rgb += u_luminosity;                                                                                    \n"+
                        "                                                                                                                       \n"+
                        "                                                                                                                       \n"+
                        "    // fake reflection/specular                                                                                        \n"+
                        "    #ifdef reflectionTextureFlag                                                                                       \n"+
                        "                                                                                                                       \n"+
                        "        // fresnel                                                                                                     \n"+
                        "        float fresnel = max(0.0, dot(camDir, normal)); //\"clamp\" 0 - 1 more efficient                                \n"+
                        "                                                                                                                       \n"+
                        "        #if !defined(HBMModelFlag) && defined(shininessFlag)                                                           \n"+
                        "            // use shininess to control fresnel                                                                        \n"+
                        "            fresnel *= (1.0 - u_shininess);                                                                            \n"+
                        "        #endif                                                                                                         \n"+
                        "                                                                                                                       \n"+
                        "        // fake reflection texture lookup                                                                              \n"+
                        "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space           \n"+
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space                     \n"+
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;                                               \n"+
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);                                         \n"+
                        "        //0.33 : 0.5 of relfUV, if the screenpos is divide by 2 too, as the sphere map                                 \n"+
                        "                                                                                                                       \n"+
                        "        // reflectionColor                                                                                             \n"+
                        "        #ifdef reflectionColorFlag                                                                                     \n"+
                        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)                                     \n"+
                        "        #endif                                                                                                         \n"+
                        "                                                                                                                       \n"+
                        "        // use specular texture as mask                                                                                \n"+
                        "        #ifdef specularTextureFlag                                                                                     \n"+
                        "            reflection *= specularTexture; //mask of the specular                                                      \n"+
                        "        #endif                                                                                                         \n"+
                        "                                                                                                                       \n"+
                        "        #ifdef HBMModelFlag                                                                                            \n"+
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)                                            \n"+
                        "                reflection.xyz *= u_specularColor.xyz;                                                                 \n"+
                        "            #endif                                                                                                     \n"+
                        "            // Removed reflection on alpha, because Roomcraft use opacity as mask sometimes and                        \n"+
                        "            // there is nothing to know it from the model                                                              \n"+
                        "            #ifdef shininessFlag                                                                                       \n"+
                        "                finalColor.xyz += reflection.xyz*fresnel*u_shininess;                                                  \n"+
                        "            #else                                                                                                      \n"+
                        "                finalColor.xyz += reflection.xyz*fresnel;                                                              \n"+
                        "            #endif                                                                                                     \n"+
                        "        #else                                                                                                          \n"+
                        "            //allow that reflection block transparency. (intense reflection doesn't allow to see through)              \n"+
                        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean \n"+
                        "            finalColor += reflection*(1.0 - fresnel);                                                                  \n"+
                        "        #endif                                                                                                         \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // AO                                                                                                              \n"+
                        "    #ifdef ambientTextureFlag                                                                                          \n"+
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;                                                \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "                                                                                                                       \n"+
                        "    #ifdef alphaMaskFlag                                                                                               \n"+
                        "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;                                                         \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // alpha test                                                                                                      \n"+
                        "    #ifdef alphaTestFlag                                                                                               \n"+
                        "        if (finalColor.w <= u_alphaTest)                                                                               \n"+
                        "            discard;                                                                                                   \n"+
                        "    #endif                                                                                                             \n"+
                        "    #ifndef blendedFlag                                                                                                \n"+
                        "        finalColor.w = 1.0;                                                                                            \n"+
                        "    #endif                                                                                                             \n"+
                        "                                                                                                                       \n"+
                        "    // finish                                                                                                          \n"+
                        "    gl_FragColor = clamp(finalColor, 0.0, 1.0);// clamp, in case driver doesn't do it.                                 \n"+
                        "}");
        // Stores HIGH, the last entry. Any ResolutionType constant other than LOW, MEDIUM and HIGH
        // gets no entry, and getShader rejects it.
        sourcesByResolution.put(ObjectComponents.ResolutionType.HIGH, variant);
    }

    /**
     * Implements the ShaderSourceProvider lookup by reading the public map directly at call time,
     * with no locking and no lazy creation.
     */
    @Override
    public ShaderVariant getShader(ObjectComponents.ResolutionType resolution) {
        // Checks containsKey instead of testing the result of get for null, because an EnumMap may
        // hold a null value under a present key. A null or unstored resolution fails here rather
        // than producing a null result. For example, getShader(null) reaches this branch because
        // EnumMap.containsKey(null) is false.
        if(!sourcesByResolution.containsKey(resolution)) {
            // String concatenation puts the rejected value into the message, and a null argument
            // is rendered as the text null.
            throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
        }
        // Returns the stored instance itself, not a new object, so every call for the same
        // resolution gets the same ShaderVariant reference until the map entry is replaced.
        return sourcesByResolution.get(resolution);
    }
}
