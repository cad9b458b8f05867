/*
 * Builds the GLSL source of a physically based shading program as two strings, one vertex and one
 * fragment shader, from inline text and from snippet objects held in other classes. Each optional
 * feature sits behind a preprocessor flag such as diffuseTextureFlag or tangentFlag, so one source
 * yields many variants depending on which flags are defined ahead of it at shader compile time.
 * Both stages paste the same varyingDeclarations text, which keeps the values written by the
 * vertex stage matched by name and flag to those read by the fragment stage. The fragment stage
 * samples material inputs, builds a shading normal, adds image-based and per-light terms, then
 * gamma-encodes the sum.
 */
package app.collections;

import app.UvSetters;
import app.collections.snippets.LightStruct;
import app.collections.snippets.LightingFunction;
import app.collections.snippets.OutputStruct;
import app.collections.snippets.PbrFunction;
import app.collections.snippets.PbrFunction.MathFunction;
import app.collections.snippets.ShaderGetter;
import app.collections.snippets.ShaderTexture;

/**
 * All members are static and the class keeps no state, so the two shader strings can be requested
 * in any order and any number of times.
 */
public class PbrShaders {

    /**
     * Pasted verbatim into both stages, so a varying written by the vertex stage always has the
     * same declaration in the fragment stage. Each UV varying sits under the same flag that guards
     * its sampler and UV code, so turning a flag off removes the varying from both stages
     * together. A new texture slot needs its varying added here rather than in one stage.
     * v_position and v_normal are unconditional because the fragment main always reads them. The
     * trailing falloff declaration comes from the ShaderTexture snippet.
     */
    public static final String varyingDeclarations = "varying vec3 v_position;                      \n"
                                                          + "varying vec3 v_normal;                          \n"

                                                                        + "#ifdef tangentFlag                                                                 \n"
                                                                        + "    varying vec3 v_tangent;                                                        \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef diffuseTextureFlag                                                          \n"
                                                                        + "    varying vec2 v_diffuseUV;                                                      \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef  metallicRoughnessTextureFlag                                               \n"
                                                                        + "    varying vec2 v_metallicRoughnessUV;                                            \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef normalTextureFlag                                                           \n"
                                                                        + "    varying vec2 v_normalUV;                                                       \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef bumpTextureFlag                                                     \n"
                                                                        + "    varying vec2 v_secondNormalUV;                                                 \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef ambientTextureFlag                                                          \n"
                                                                        + "    varying vec2 v_ambientUV;                                                      \n"
                                                                        + "#endif                                                                             \n"

                                                                        + "#ifdef emissiveTextureFlag                                                         \n"
                                                                        + "    varying vec2 v_emissiveUV;                                                     \n"
                                                                        + "#endif                                                                             \n"
                
                                                                        +"#ifdef  atlasTextureFlag                                               \n"
                                                                        + "    varying vec2 v_atlasUV;                                            \n"
                                                                        + "#endif                                                                             \n"
                                                                        
                                                          +ShaderTexture.FALLOFF.transformVar.declaration;

    

    /**
     * Returns the vertex stage. Each call concatenates the inline text with the UvSetters and
     * falloff snippets, so what those snippets hold at call time is what ends up in the shader.
     * The UV values themselves are computed inside those snippets, which read the per-texture
     * transform uniforms declared here.
     */
    public static String getVertexShader(){
        // The precision line is emitted only for GLSL ES builds. Ten texture-coordinate attributes
        // are declared unconditionally, and which one feeds each UV varying is decided inside the
        // UvSetters snippets at the start of main, so they must stay after the varying
        // declarations. The position goes to world space once: the world-space point is forwarded
        // as v_position for the view vector in the fragment stage, then u_projViewTrans takes it
        // to clip space. The normal and, under tangentFlag, the tangent are both transformed by
        // u_normalMatrix and left unnormalised; the fragment stage normalises them.
        return "#ifdef GL_ES                                                                       \n"
                    + "    precision highp float;                                                         \n"
                    + "#endif                                                                             \n"
                    
                    + "attribute vec3 a_position;                                                         \n"
                    + "attribute vec3 a_normal;                                                           \n"
                    + "attribute vec3 a_tangent;                                                          \n"
                    + "attribute vec2 a_texCoord0;                                                        \n"
                    + "attribute vec2 a_texCoord1;                                                        \n"
                    + "attribute vec2 a_texCoord2;                                                        \n"
                    + "attribute vec2 a_texCoord3;                                                        \n"
                    + "attribute vec2 a_texCoord4;                                                        \n"
                    + "attribute vec2 a_texCoord5;                                                        \n"
                    + "attribute vec2 a_texCoord6;                                                        \n"
                    + "attribute vec2 a_texCoord7;                                                        \n"
                    + "attribute vec2 a_texCoord8;                                                        \n"
                    + "attribute vec2 a_texCoord9;                                                        \n"

                    + "uniform mat4 u_worldTrans;                                                         \n" 
                    + "uniform mat4 u_projViewTrans;                                                      \n" 
                    + "uniform mat4 u_viewTrans;                                                          \n"  
                    + "uniform mat4 u_viewWorldTrans;                                                     \n" 
                    + "uniform mat3 u_normalMatrix;                                                       \n"
                    + "uniform vec3 u_cameraDirection;        \n"
                    + "uniform vec3 u_cameraUp;                      \n"

                    + "#ifdef textureRotationFlag                                                         \n"
                    + "   uniform mat3 u_textureRotation;                                         \n"
                    + "#endif                                                                     \n"

                    + "#ifdef diffuseTextureFlag                                                          \n"
                    + "    uniform vec4 u_diffuseUVTransform;                                             \n"
                    + "#endif                                                                             \n"
                                    
                    + "#ifdef metallicRoughnessTextureFlag                                                 \n"
                    + "    uniform vec4 u_metallicRoughnessUVTransform;                                    \n"
                    + "#endif                                                                              \n"
                                    
                    + "#ifdef normalTextureFlag                                                           \n"
                    + "    uniform vec4 u_normalUVTransform;                                              \n"
                    + "#endif                                                                             \n"

                    + "#ifdef bumpTextureFlag                                                     \n"
                    + "    uniform vec4 u_secondNormalUVTransform;                                \n"
                    + "#endif                                                                     \n"

                    + "#ifdef emissiveTextureFlag                                                         \n"
                    + "    uniform vec4 u_emissiveUVTransform;                                            \n"
                    + "#endif                                                                             \n"
                                    
                    + "#ifdef atlasTextureFlag                                                            \n"
                    + "    uniform vec4 u_atlasUVTransform;                                               \n"
                    + "#endif                                                                             \n"
                    
                    +ShaderTexture.FALLOFF.transform.declaration

                    +varyingDeclarations
                    
                    + "void main() {                                                                  \n" 

                    +UvSetters.DIFFUSE_UV
                    +UvSetters.METALLIC_ROUGHNESS_UV
                    +UvSetters.NORMAL_UV
                    +UvSetters.SECOND_NORMAL_UV
                    +UvSetters.AMBIENT_UV
                    +UvSetters.EMISSIVE_UV
                    +UvSetters.ATLAS_UV
                    +UvSetters.TEXTURE_ROTATION
                    +ShaderTexture.FALLOFF.getTransformSetter()

                    + "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n"

                    + "    v_position = worldPos.xyz;                                                 \n"
                    + "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n"

                    + "    v_normal = u_normalMatrix * a_normal;                                      \n" 
                    

                                                                        + "    #if defined(tangentFlag)                                                   \n"
                                                                        + "        v_tangent = u_normalMatrix * a_tangent;                                \n"
                                                                        + "    #endif                                                                     \n"

                    + "    gl_Position = u_projViewTrans * worldPos;                                  \n"
                                                                        + "}";
    }

    
    /**
     * Returns the fragment stage. Pieces are appended in declaration-before-use order, because
     * GLSL needs every constant, uniform, struct and function above its first use. The order is
     * constants, then samplers and uniforms, then the shared varyings and the material getters.
     * Colour and math helpers follow, then the normal builder, the light structs and their
     * functions, and finally main. Moving a block below one of its users breaks compilation.
     */
    public static String getFragmentShader(){
        StringBuilder builder = new StringBuilder();
        
        // GLSL ES gives fragment shaders no default float precision, so highp is declared there.
        // The guard keeps the statement out of desktop builds.
        builder.append("#ifdef GL_ES                                                                       \n");
            builder.append("    precision highp float;                                                         \n");
        builder.append("#endif                                                                             \n");

        // Pi and InvPi serve the 1/π Lambert factor on the image-based diffuse term in main. Gamma
        // 2.4 gives InvGamma of about 0.4167, which is used for the final encode.
        builder.append("const float Pi = 3.14159265;                                                   \n");
        builder.append("const float InvPi = 0.31830988618379067154;                                    \n");
        builder.append("const float Phi = 2.39996322973;                                               \n");
        builder.append("const float Gamma = 2.4;                                                       \n");
        builder.append("const float InvGamma = 1.0 / Gamma;                                            \n");
        builder.append("const float phi = Pi / 3.0;                                                    \n");
        builder.append("const float theta1 = 5.0 * Pi / 3.0;                                           \n");
        builder.append("const float theta2 = 3.0 * Pi / 4.0;                                           \n");
        // With phi at π/3, sin is about 0.866 and cos is 0.5. With theta1 at 5π/3, lightAngle1 is
        // about (-0.433, 0.5, 0.75), and with theta2 at 3π/4, lightAngle2 is about (0.612, 0.5,
        // -0.612). Both have length 1, because sin²phi·(cos²theta + sin²theta) + cos²phi equals 1,
        // and both share the same height of 0.5.
        builder.append("const vec3 lightAngle1 = vec3(-sin(phi)*cos(theta1), cos(phi), -sin(phi)*sin(theta1));\n");
        builder.append("const vec3 lightAngle2 = vec3(-sin(phi)*cos(theta2), cos(phi), -sin(phi)*sin(theta2));\n");
        // The image-based light: IBLAngle turns the environment about the vertical axis, and the
        // three prefiltered cube maps sit at linear roughness 0, IBL_ALPHA and 1.
        builder.append("const float IBLAngle = 0.0;                                                    \n");
        builder.append("const float IBL_ALPHA = 0.5;                                                   \n");
        // These reciprocals stretch each half of the roughness range onto 0..1 for the prefiltered
        // mix in main. With IBL_ALPHA at 0.5 both equal 2.0. They follow IBL_ALPHA automatically,
        // which must stay strictly between 0 and 1 or one of them divides by zero.
        builder.append("const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                                   \n");
        builder.append("const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);                 \n");

        // Each texture gets a sampler and, where its lookup goes through getAtlasPosition, a vec4
        // atlas transform, both under that texture's flag. A variant therefore declares only the
        // samplers it actually reads.
        builder.append("#ifdef diffuseTextureFlag                                                          \n");
            builder.append("    uniform sampler2D u_diffuseTexture;                                            \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef diffuseTextureFlag                                                          \n");
            builder.append("    uniform vec4 u_diffuseUVAtlasTransform;                                        \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef metallicRoughnessTextureFlag                                                \n");
            builder.append("    uniform sampler2D u_metallicRoughnessTexture;                                  \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef metallicRoughnessTextureFlag                                                          \n");
            builder.append("    uniform vec4 u_metallicRoughnessUVAtlasTransform;                                        \n");
        builder.append("#endif                                                                             \n");

        // The ambient and bump textures get a sampler but no atlas transform. getAmbient and
        // getNormalPBR sample them with their raw UV varyings.
        builder.append("#ifdef ambientTextureFlag                                                          \n");
            builder.append("    uniform sampler2D u_ambientTexture;                                            \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef normalTextureFlag                                                           \n");
            builder.append("    uniform sampler2D u_normalTexture;                                             \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef normalTextureFlag                                                          \n");
            builder.append("    uniform vec4 u_normalUVAtlasTransform;                                        \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef bumpTextureFlag                                                     \n");
            builder.append("    uniform sampler2D u_secondNormalTexture;                               \n");
        builder.append("#endif                                                                     \n");

        builder.append("#ifdef emissiveTextureFlag                                                         \n");
            builder.append("    uniform sampler2D u_emissiveTexture;                                           \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef emissiveTextureFlag                                                          \n");
            builder.append("    uniform vec4 u_emissiveUVAtlasTransform;                                        \n");
        builder.append("#endif                                                                             \n");

        // The atlas index texture and its transform uniform are read by getTexPosition through
        // v_atlasUV.
        builder.append("#ifdef atlasTextureFlag                                                            \n");
            builder.append("    uniform sampler2D u_atlasTexture;                                              \n");
        builder.append("#endif                                                                             \n");

        builder.append("#ifdef atlasTextureFlag                                                            \n");
            builder.append("    uniform vec4 u_atlasUVTransform;                                               \n");
        builder.append("#endif                                                                             \n");
        
        // The falloff sampler and transform declarations come from the ShaderTexture snippet. They
        // must precede the falloff getter appended further down, which reads them.
        builder.append(ShaderTexture.FALLOFF.texture.declaration);
        builder.append(ShaderTexture.FALLOFF.transform.declaration);
        
        // These are optional material constants. Each getter below falls back to a fixed value
        // when its flag is off, so a variant with no material flags still compiles.
        builder.append("#ifdef alphaTestFlag                                                           \n");
            builder.append("    uniform float u_alphaTest;                                                 \n");
        builder.append("#endif                                                                         \n");

        builder.append("#ifdef diffuseColorFlag                                                            \n");
            builder.append("    uniform vec4 u_diffuseColor;                                                   \n");
        builder.append("#endif                                                                             \n"); 
        
        builder.append("#ifdef emissiveColorFlag                                                           \n");
            builder.append("    uniform vec4 u_emissiveColor;                                                  \n");
        builder.append("#endif                                                                             \n"); 
        
        builder.append("#ifdef roughnessFlag                                                               \n");
            builder.append("    uniform float u_roughness;                                                     \n");
        builder.append("#endif                                                                             \n"); 
        
        builder.append("#ifdef metallicFlag                                                               \n");
            builder.append("    uniform float u_metallic;                                                     \n");
        builder.append("#endif                                                                             \n"); 
            
        // Only the xyz of u_cameraPosition is read, to build the view vector in main.
        // u_isDoubleSided is expected as 0 or 1 for the normal flip in main. u_environmentCoeff
        // scales only the image-based specular term.
        builder.append("uniform vec4 u_cameraPosition;          \n");
        builder.append("uniform vec3 u_cameraDirection;        \n");
        builder.append("uniform vec3 u_cameraUp;                      \n");
        builder.append("uniform vec3 u_luminosity;                  \n");
        builder.append("uniform float u_contrast;                     \n");
        builder.append("uniform float u_saturation;                 \n");
        builder.append("uniform float u_isDoubleSided;                                                 \n");
        builder.append("uniform float u_environmentCoeff;     \n");

        // This is the same varying text as the vertex stage. It must come before any function here
        // that reads v_ values.
        builder.append(varyingDeclarations);
        
        // This is the first copy of the atlas helpers. Because it defines ATLAS_TRANSFORM, the
        // identical copies before getRoughness, getEmissive and getNormalPBR expand to nothing.
        // Each getter still has the helpers above it if earlier blocks are removed or reordered.
        // Editing a later copy alone changes nothing while this one remains first.
        builder.append("#ifndef ATLAS_TRANSFORM                                                                \n");
            builder.append("#define ATLAS_TRANSFORM                                                        \n");
            builder.append("uniform float u_nbTextureAtlas;                                                \n");
            // Picks the atlas tile from the red channel of the atlas texture. With
            // u_nbTextureAtlas 4, a red of 0.6 gives 2.4, which floors to tile 2, and a red of 1.0
            // gives 4, which the clamp pulls back to the last tile, 3. Without atlasTextureFlag
            // the tile is always 0.
            builder.append("float getTexPosition() {                                                       \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
                    builder.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return 0.0;                                                             \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
            // texInfo.xy is the step between tiles and texInfo.zw the extent of one tile. fract
            // wraps the UV into a single tile so repeats stay inside it. With texInfo (0.25, 0,
            // 0.25, 1), tile 2 and UV (1.3, 0.5), fract gives (0.3, 0.5), and the result is (0.5,
            // 0) + (0.075, 0.5) = (0.575, 0.5). Without the atlas flag the UV passes through
            // unwrapped.
            builder.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return texPos;                                                          \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
        builder.append("#endif                                                                         \n");  

        // Base colour is the texture tinted by u_diffuseColor when both flags are set, otherwise
        // whichever one is present. With neither it is opaque black. The alpha returned here is
        // the one used for the alpha test and the output alpha in main.
        builder.append("vec4 getDiffuse() {                                                                                            \n");
            builder.append("    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n");
                builder.append("        vec4 diffuse = texture2D(                                                                              \n");
                    builder.append("            u_diffuseTexture,                                                                                  \n");
                    builder.append("            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n");
                builder.append("        ) * u_diffuseColor;                                                                                    \n");
            builder.append("    #elif defined(diffuseTextureFlag)                                                                          \n");
                builder.append("        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n");
            builder.append("    #elif defined(diffuseColorFlag)                                                                            \n");
                builder.append("        vec4 diffuse = u_diffuseColor;                                                                         \n");
            builder.append("    #else                                                                                                      \n");
                builder.append("        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n");
            builder.append("    #endif                                                                                                     \n");
            builder.append("    return diffuse;                                                                                            \n");
        builder.append("}                                                                                                              \n");

        // This is the second guarded copy. It compiles only when the block before getDiffuse is
        // absent.
        builder.append("#ifndef ATLAS_TRANSFORM                                                                \n");
            builder.append("#define ATLAS_TRANSFORM                                                        \n");
            builder.append("uniform float u_nbTextureAtlas;                                                \n");
            builder.append("float getTexPosition() {                                                       \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
                    builder.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return 0.0;                                                             \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
            builder.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return texPos;                                                          \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
        builder.append("#endif                                                                         \n");   
        // Roughness is read from the green channel of the shared metallic-roughness texture and
        // multiplied by u_roughness when that flag is set. With neither flag it is 1.0, the
        // roughest value. main passes it through linearRoughness before use.
        builder.append("float getRoughness() {                                                                                         \n");
            builder.append("    #ifdef metallicRoughnessTextureFlag                                                                        \n");
                builder.append("        float roughness = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).g;                      \n");
            builder.append("    #else                                                                                                      \n");
                builder.append("        float roughness = 1.0;                                                                                 \n");
            builder.append("    #endif                                                                                                     \n");
            builder.append("    #if defined(roughnessFlag)                                                                                 \n");
                builder.append("        roughness *= u_roughness;                                                                              \n");
            builder.append("    #endif                                                                                                     \n");
            builder.append("    return roughness;                                                                                          \n");
        builder.append("}                                                                                                              \n");

        // Metalness is read from the blue channel of the same texture as roughness, at the same
        // atlas position. With no texture and no metallicFlag it is 1.0. That makes F0 equal the
        // albedo and removes the diffuse term in main.
        builder.append("float getMetallic() {                                                                                          \n");
            builder.append("    #ifdef metallicRoughnessTextureFlag                                                                \n");
                builder.append("        float metallic = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).b;               \n");
            builder.append("    #else                                                                                              \n");
                builder.append("        float metallic = 1.0;                                                                          \n");
            builder.append("    #endif                                                                                             \n");
            builder.append("    #if defined(metallicFlag)                                                                          \n");
                builder.append("        metallic *= u_metallic;                                                                        \n");
            builder.append("    #endif                                                                                             \n");
            builder.append("    return metallic;                                                                                   \n");
        builder.append("}                                                                                                      \n");

        // This is the third guarded copy. It compiles only when both earlier copies are absent.
        builder.append("#ifndef ATLAS_TRANSFORM                                                                \n");
            builder.append("#define ATLAS_TRANSFORM                                                        \n");
            builder.append("uniform float u_nbTextureAtlas;                                                \n");
            builder.append("float getTexPosition() {                                                       \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
                    builder.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return 0.0;                                                             \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
            builder.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return texPos;                                                          \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
        builder.append("#endif                                                                         \n");
        // Emissive is the texture times u_emissiveColor when both flags are set, otherwise
        // whichever one is present, else black. Only rgb is kept. main converts it from sRGB and
        // adds it outside the ambient factor.
        builder.append("vec3 getEmissive() {                                                                                           \n");
            builder.append("    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n");
                builder.append("        vec3 emissive = texture2D(                                                                             \n");
                    builder.append("            u_emissiveTexture,                                                                                 \n");
                    builder.append("            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n");
                builder.append("        ).rgb * u_emissiveColor.rgb;                                                                           \n");
            builder.append("    #elif defined(emissiveTextureFlag)                                                                         \n");
                builder.append("        vec3 emissive = texture2D(                                                                             \n");
                    builder.append("            u_emissiveTexture,                                                                                 \n");
                    builder.append("            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n");
                builder.append("     #elif defined(emissiveColorFlag)                                                                          \n");
                    builder.append("        vec3 emissive = u_emissiveColor.rgb;                                                                   \n");
                    builder.append("     #else                                                                                                     \n");
                    builder.append("        vec3 emissive = vec3(0.);                                                                              \n");
                    builder.append("     #endif                                                                                                    \n");
                    builder.append("     return emissive;                                                                                          \n");
                    builder.append("}                                                                                                              \n");
        // The ambient texture is read with v_ambientUV directly, without the atlas helpers.
        // Without it the result is white, which leaves lighting unscaled. main uses only the red
        // channel.
        builder.append("vec3 getAmbient() {                                                                                            \n");
            builder.append("#ifdef ambientTextureFlag                                                                                      \n");
                builder.append("    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n");
            builder.append("#else                                                                                                          \n");
                builder.append("    return vec3(1.0);                                                                                          \n");
            builder.append("#endif                                                                                                         \n");
        builder.append("}                                                                                                              \n");

        // The falloff getter and the math helpers are appended here so that functions below and
        // main can call them. main calls ROTATE_VECTOR to turn lookup directions by IBLAngle.
        builder.append(ShaderTexture.FALLOFF.getter.code);
        builder.append(MathFunction.SQUARE.shaderFunction);
        builder.append(MathFunction.ROTATE_VECTOR.shaderFunction);
        builder.append(MathFunction.POW_FIVE.shaderFunction);

        // Converts one sRGB channel to linear with a linear segment near black and a power curve
        // above it. A value of 0.04 falls in the linear part and gives about 0.0031. A value of
        // 0.5 gives (0.555 / 1.055)^2.4, about 0.214. The vec3 overload applies this per channel.
        builder.append("float srgb_to_linear(float c) {                                                \n");
            builder.append("    float lin = c <= 0.04045 ? c/12.92 : pow(((c+0.055)/1.055), 2.4);          \n");
            builder.append("    return lin;                                                                \n");
        builder.append("}                                                                              \n");
        builder.append("vec3 srgb_to_linear(vec3 c) {                                                  \n");
            builder.append("    return vec3(srgb_to_linear(c.x), srgb_to_linear(c.y), srgb_to_linear(c.z));\n");
        builder.append("}                                                                              \n");

        // This is the fourth guarded copy, the last chance to define the helpers before
        // getNormalPBR.
        builder.append("#ifndef ATLAS_TRANSFORM                                                                \n");
            builder.append("#define ATLAS_TRANSFORM                                                        \n");
            builder.append("uniform float u_nbTextureAtlas;                                                \n");
            builder.append("float getTexPosition() {                                                       \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
                    builder.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return 0.0;                                                             \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
            builder.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
                builder.append("   #ifdef atlasTextureFlag                                                     \n");
                    builder.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
                builder.append("   #else                                                                       \n");
                    builder.append("       return texPos;                                                          \n");
                builder.append("   #endif                                                                      \n");
            builder.append("}                                                                              \n");
        builder.append("#endif                                                                         \n");
        
        // Chooses the shading normal from four cases: a normal map, with an optional detail map
        // layered on it; a detail map alone; or the interpolated normal. Map normals are expressed
        // in a tangent frame built from v_tangent when tangentFlag is set, else from a fallback
        // axis. The result is always normalised before returning.
        builder.append("vec3 getNormalPBR() {                                                          \n");
            builder.append("    vec3 normal;                                                               \n");
            builder.append("    #if defined(normalTextureFlag)                                             \n");
                builder.append("        #if defined(tangentFlag)                                               \n");
                    // Removes the normal component from the interpolated tangent so T is
                    // perpendicular to the normal before the frame is built. B completes the
                    // frame, and the normal is the third column.
                    builder.append("            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n");
                    builder.append("            vec3 B = cross(v_normal, T);                                       \n");
                    builder.append("            mat3 tsb = mat3(T, B, normalize(v_normal));                        \n");
                    builder.append("            vec3 texN = normalize(texture2D(                                   \n");
                        builder.append("                u_normalTexture,                                               \n");
                        builder.append("                getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())         \n");
                    // Texels are unpacked from 0..1 to -1..1. A flat texel (0.5, 0.5, 1.0) becomes
                    // (0, 0, 1), which the frame maps to normalize(v_normal), leaving the surface
                    // unperturbed.
                    builder.append("            ).xyz * 2.0 - 1.0);                                                \n");
                    builder.append("            normal = tsb * texN;                                               \n");

                    // Layers the detail map on the perturbed normal. A new frame is rebuilt around
                    // that normal from the original tangent, and the second map is applied in it,
                    // so the detail follows the base map's relief. The second map uses
                    // v_secondNormalUV without the atlas helpers.
                    builder.append("               #ifdef bumpTextureFlag                                          \n");
                        builder.append("                       vec3 newBiTan = normalize(cross(normal, v_tangent));    \n");
                        builder.append("                       vec3 newTan = normalize(cross(newBiTan, normal));       \n");
                        builder.append("                       tsb = mat3(newTan, -newBiTan, normal);                  \n");
                        builder.append("                       texN = normalize(texture2D(                             \n");
                            builder.append("                            u_secondNormalTexture,                             \n");
                            builder.append("                            v_secondNormalUV).xyz * 2.0 - 1.0);                \n");
                                builder.append("                       normal = tsb * texN;                                    \n");
                    builder.append("               #endif                                                          \n");
                builder.append("        #else                                                                  \n");
                    // Without a tangent, a frame is derived from a fixed axis. Z is used unless
                    // the normal is nearly parallel to it, with |z| at or above 0.999, in which
                    // case X is used. This is because the cross product of parallel vectors is
                    // zero and normalize of zero is undefined.
                    builder.append("           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n");
                    builder.append("           vec3 X  = normalize(cross(up, v_normal));                           \n");
                    builder.append("           vec3 Y  = normalize(cross(v_normal, X));                            \n");
                    builder.append("           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n");
                    builder.append("           vec3 texN = normalize(texture2D(                                    \n");
                        builder.append("               u_normalTexture,                                                \n");
                        builder.append("               getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())          \n");
                    builder.append("           ).xyz * 2.0 - 1.0);                                                 \n");
                    builder.append("           normal = tsb * texN;                                                \n");
                        
                    builder.append("               #ifdef bumpTextureFlag                                          \n");
                        // Same detail layering as the tangent case, but with X, the fallback axis,
                        // standing in for the tangent.
                        builder.append("                       vec3 newBiTan = normalize(cross(normal, X));            \n");
                        builder.append("                       vec3 newTan = normalize(cross(newBiTan, normal));       \n");
                        builder.append("                       tsb = mat3(newTan, -newBiTan, normal);                  \n");
                        builder.append("                       texN = normalize(texture2D(                             \n");
                            builder.append("                           u_secondNormalTexture,                              \n");
                            builder.append("                           v_secondNormalUV).xyz * 2.0 - 1.0                   \n");
                        builder.append("                       );                                                      \n");
                        builder.append("                       normal = tsb * texN;                                    \n");
                    builder.append("               #endif                                                          \n");
                builder.append("        #endif                                                                 \n");
                        
            // With a detail map only, the same frame choice is made and the second map is applied
            // directly to the interpolated normal.
            builder.append("    #elif defined(bumpTextureFlag)                                             \n");
                builder.append("        #if defined(tangentFlag)                                               \n");
                    builder.append("           vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n");
                    builder.append("           vec3 B = cross(v_normal, T);                                        \n");
                    builder.append("           mat3 tsb = mat3(T, B, normalize(v_normal));                         \n");
                builder.append("        #else                                                                  \n");
                    builder.append("           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n");
                    builder.append("           vec3 X  = normalize(cross(up, v_normal));                           \n");
                    builder.append("           vec3 Y  = normalize(cross(v_normal, X));                            \n");
                    builder.append("           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n");
                builder.append("        #endif                                                                 \n");

                builder.append("        vec3 texN = normalize(                                                 \n");
                    builder.append("           texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0  \n");
                builder.append("        );                                                                     \n");

            builder.append("       normal = tsb * texN;                                                    \n");
            builder.append("    #else                                                                      \n");
                // With no map flags the interpolated normal is used as is. The normalize in the
                // return then restores unit length lost to interpolation.
                builder.append("        normal = v_normal;                                                     \n");
            builder.append("    #endif                                                                     \n");
            builder.append("    return normalize(normal);                                                  \n");
        builder.append("}                                                                              \n");

        // The light output struct must be declared before the lighting functions that take it and
        // before main declares result.
        builder.append(OutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct);

        // linearRoughness must precede main, which applies it to the material roughness. The IBL
        // struct type must precede the u_iblLight uniform of that type.
        builder.append(PbrFunction.LINEARISE_ROUGH.shaderFunction);
        builder.append(LightStruct.IBL_LIGHT_STRUCT.shaderStruct);

        builder.append("uniform ").append(LightStruct.IBL_LIGHT_STRUCT.name).append(" u_iblLight;               \n");

        builder.append(LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct);
        builder.append(LightingFunction.PONCTUAL_LIGHTING.shaderFunction);
        // Lights come in fixed arrays of five with a live count uniform. Indices at or above the
        // count, and any count above five, are skipped by the loops in main. The struct and its
        // lighting function are appended before the array and before main.
        builder.append("uniform int u_nbPonctualLight;                                                 \n");
        builder.append("uniform ").append(LightStruct.PONCTUAL_LIGHT_STRUCT.name).append(" u_ponctualLight[5];  \n");

        builder.append(LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct);
        builder.append(LightingFunction.DIRECTIONAL_LIGHTING.shaderFunction);
        builder.append("uniform int u_nbDirectionalLight;                                              \n");
        builder.append("uniform ").append(LightStruct.DIRECTIONAL_LIGHT_STRUCT.name).append(" u_directionalLight[5];\n");

        // Per fragment, main builds the view vector and normal and reads the material, then
        // optionally alpha-tests and applies the falloff colour. It then accumulates image-based
        // specular and diffuse, adds the point and directional lights into result, and combines
        // emissive with the lit colour before gamma encoding.
        builder.append("void main() {                                                                  \n");
            // V points from the world-space fragment to the camera, matching the space of
            // v_position and the normals.
            builder.append("    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n");
            // tr selects the normal's sign. With u_isDoubleSided 0, tr is clamp(1 + frontFacing),
            // which is always 1, so N is never flipped. With u_isDoubleSided 1, a back face gives
            // tr 0 and a factor of -1, so the normal faces the viewer.
            builder.append("    float tr        = clamp(1.0 - u_isDoubleSided + float(gl_FrontFacing), 0., 1.); \n");
            builder.append("    vec3 N          = (2.0 * tr - 1.0) * getNormalPBR();                       \n");
            // The tangent frame X, Y around the final N is passed to the light functions. It uses
            // the interpolated tangent when present, else the same fixed-axis fallback as
            // getNormalPBR.
            builder.append("#ifdef tangentFlag                                                             \n");
                builder.append("    vec3 Y          = normalize(cross(N, v_tangent));                          \n");
                builder.append("    vec3 X          = normalize(cross(Y, N));                                  \n");
            builder.append("#else                                                                          \n");
                builder.append("    vec3 up         = abs(N.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n");
                builder.append("    vec3 X          = normalize(cross(up, N));                                 \n");
                builder.append("    vec3 Y          = normalize(cross(N, X));                                  \n");
            builder.append("#endif                                                                         \n");
            builder.append("    float roughness  = linearRoughness(getRoughness());                        \n");
            builder.append("    float metalness  = getMetallic();                                          \n");
            builder.append("    vec4  albedo     = getDiffuse();                                           \n");
            // Albedo is converted to linear before any mixing with light. Alpha is left as
            // sampled.
            builder.append("    albedo.rgb       = srgb_to_linear(albedo.rgb);                             \n");
            // F0 is the reflectance at normal incidence. With metalness 0 it is 0.04 per channel.
            // With metalness 0.5 and an albedo channel of 0.8 it is 0.04 + 0.5 × 0.76 = 0.42. With
            // metalness 1 it is the albedo.
            builder.append("    vec3  F0         = mix(vec3(0.04), albedo.rgb, metalness);                 \n");
            builder.append("    vec3  emissive   = srgb_to_linear(getEmissive().rgb);                      \n");
            // The ambient value is not converted from sRGB, unlike albedo and emissive.
            builder.append("    vec3  ambient    = getAmbient();                                           \n");

            // The alpha test runs before any lighting work, so discarded fragments skip the IBL
            // and light loops.
            builder.append("#ifdef alphaTestFlag                                                           \n");
                builder.append("    if(albedo.a < u_alphaTest)                                                 \n");
                    builder.append("        discard;                                                               \n");
            builder.append("#endif                                                                         \n");

            // NdV is clamped to zero when the normal faces away from the viewer. It drives the
            // Fresnel term, the LUT lookup and the falloff mix.
            builder.append("    float NdV       = max(dot(N, V), 0.0);                                     \n");
                
                
            // The guard uses the flag name held by the falloff snippet, so this block and the
            // snippet's own declarations switch on together.
            builder.append("#ifdef ").append(ShaderTexture.FALLOFF.texture.flag).append("               \n");

                // call of the falloff getter, built as "name(arg,arg,...)" with no arguments
                ShaderGetter getter = ShaderTexture.FALLOFF.getter;
                String[] arguments = new String[0];
                StringBuilder getterCall = new StringBuilder();
                getterCall.append(getter.name);
                getterCall.append('(');
                // Commas go only between arguments. A two-element array {"a", "b"} would give
                // name(a,b), while the empty array gives name().
                for (int i = 0; i < arguments.length; i++) {
                    getterCall.append(arguments[i]);
                    if (i < arguments.length - 1) {
                        getterCall.append(',');
                    }
                }
                getterCall.append(")");

                // This emits a line that stores the falloff getter's colour. It is converted from
                // sRGB like the albedo.
                builder.append("    vec4 falloff = ").append(
                    getterCall.toString()
                ).append("; \n");
                builder.append("    falloff.rgb  = srgb_to_linear(falloff.rgb);                                \n");
                // The falloff colour replaces albedo toward grazing angles. At NdV 1 the albedo is
                // kept, and at NdV 0 the falloff colour is used. At NdV 0.25 the result is 75%
                // falloff and 25% albedo.
                builder.append("    albedo.rgb   = mix(falloff.rgb, albedo.rgb, NdV);                          \n");
            builder.append("#endif                                                                         \n");
                        
           
            // Both colours are zeroed because GLSL leaves locals uninitialised and every term
            // below is added with +=.
            builder.append("   ").append(OutputStruct.LIGHT_CALCULATION_OUTPUT.name).append(" result;                \n");

            builder.append("   result.specularColor = vec3(0.0);                                           \n");
            builder.append("   result.diffuseColor = vec3(0.0);                                            \n");

                        // Fresnel reflectance at the view angle, from F0 toward white at grazing.
                        // It weights the specular lookups and, through 1 - refF, the image-based
                        // diffuse.
                        builder.append("       vec3 refF = ").append(PbrFunction.FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)")).append(";\n");
                        // The mirror direction is turned by IBLAngle, the same rotation used for
                        // the diffuse direction, so both lookups see one consistently oriented
                        // environment.
                        builder.append("       vec3 R = ").append(MathFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle")).append(";\n");
                        // Each of the three cube maps is decoded with exp of a per-level scale
                        // times the sample plus an offset. The maps therefore store values in a
                        // scaled log space, and the coefficients must match how the maps were
                        // encoded.
                        builder.append("       vec3 low =  exp(u_iblLight.envCoeffs[0] *                                                     textureCube(u_iblLight.envTexture[0], R).rgb +                                    u_iblLight.envOffsets[0]);                                   \n");
                        builder.append("       vec3 medium =  exp(u_iblLight.envCoeffs[1] *                                                     textureCube(u_iblLight.envTexture[1], R).rgb +                                    u_iblLight.envOffsets[1]);                                   \n");
                        builder.append("       vec3 high =  exp(u_iblLight.envCoeffs[2] *                                                     textureCube(u_iblLight.envTexture[2], R).rgb +                                    u_iblLight.envOffsets[2]);                                   \n");

                        // Blends the three levels by roughness. step selects the lower pair below
                        // IBL_ALPHA and the upper pair from it upward, so the unused inner mix's
                        // out-of-range weight is discarded. At roughness 0.3 the result is
                        // mix(low, medium, 0.6); at 0.8 it is mix(medium, high, 0.6); at exactly
                        // 0.5 it is medium.
                        builder.append("       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n");
                        builder.append("                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n");
                        builder.append("                               step(IBL_ALPHA, roughness));                    \n");
                        builder.append("       #ifdef useLutTexture                                                    \n");
                            // The LUT is indexed by view angle and smoothness. Its red and green
                            // give a scale on the Fresnel term and a bias, which adjust the
                            // specular for roughness.
                            builder.append("           vec2 envBRDF  = texture2D(u_iblLight.lutTexture, vec2(NdV, 1.0 - roughness)).rg;\n");
                            builder.append("           result.specularColor += u_environmentCoeff * prefilteredColor * (envBRDF.x * refF + envBRDF.y);           \n");
                        builder.append("       #else                                                                   \n");
                            // Without a LUT the prefiltered colour is weighted by the Fresnel term
                            // alone.
                            builder.append("           result.specularColor += u_environmentCoeff * prefilteredColor * refF;                    \n");
                        builder.append("       #endif                                                                  \n");

                        builder.append("       vec3 dir = ").append(MathFunction.ROTATE_VECTOR.call("N", "IBLAngle")).append(";\n");
                        // The rotated normal is reordered to (-x, z, y) and given w 1. This lets
                        // the constant and linear parts of the lighting be folded into one 4x4
                        // matrix per channel.
                        builder.append("       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                            \n");
                        // Each colour channel is the quadratic form dirAl·M·dirAl with that
                        // channel's diffuseSH matrix. It is weighted by the share of light not
                        // reflected specularly and by 1/π.
                        builder.append("       result.diffuseColor += InvPi * (vec3(1.0) - refF) * vec3(                                dot(dirAl, u_iblLight.diffuseSH[0] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[1] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[2] * dirAl));                 \n");


            // Only the image-based specular is scaled here, since the light loops add theirs
            // afterwards. Metalness 0 halves it, and metalness 1 scales it by 1.25.
            builder.append("   result.specularColor = (0.75 * metalness + 0.5) * result.specularColor;      \n");
            // The loop bound is the constant 5 with a runtime count check inside, because GLSL ES
            // loops need constant bounds. Each active light adds into result using the same N,
            // frame, V, roughness and F0.
            builder.append("   for(int iter = 0; iter < 5; ++iter) {                                       \n");
                builder.append("       if(iter < u_nbPonctualLight) {                                          \n");
                    builder.append("           ").append(LightingFunction.PONCTUAL_LIGHTING.call("u_ponctualLight[iter]", "N", "X", "Y", "V", "roughness", "F0", "result")).append(";\n");
                builder.append("       }                                                                       \n");
            builder.append("   }                                                                           \n");
            // Same pattern as above for up to five directional lights.
            builder.append("   for(int iter = 0; iter < 5; ++iter) {                                       \n");
                builder.append("       if(iter < u_nbDirectionalLight) {                                          \n");
                    builder.append("           ").append(LightingFunction.DIRECTIONAL_LIGHTING.call("u_directionalLight[iter]", "N", "X", "Y", "V", "roughness", "F0", "result")).append(";\n");
                builder.append("       }                                                                       \n");
            builder.append("   }                                                                           \n");
                        
            // Albedo is not passed to the light functions, so it is applied here once to the
            // summed diffuse of all sources. Metalness 1 removes the diffuse entirely.
            builder.append("    result.diffuseColor *= (1.0 - metalness) * albedo.rgb;                               \n");
            // The ambient red channel scales all lit terms but not emissive, so emissive areas
            // stay at full strength where ambient is dark.
            builder.append("    vec3 finalColor = emissive + ambient.r * (result.diffuseColor + result.specularColor);          \n");
            // Gamma encoding with exponent 1/2.4. A linear 0.214 becomes about 0.526.
            builder.append("    finalColor = pow(finalColor, vec3(InvGamma));                              \n");
            // The clamp keeps every channel, including albedo alpha, within 0..1.
            builder.append("    gl_FragColor = clamp(vec4(finalColor, albedo.a), 0., 1.);                  \n");
        builder.append("}");

        // Each call builds the source afresh from the current snippet contents.
        return builder.toString();
    }
}
