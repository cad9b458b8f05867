/*
 * Checks the shader sources that the renderer is given for each quality level. It tests which
 * lighting features each variant has, and that the renderer's start picks the variant named by
 * Engine3d.quality. It also checks that every GLSL pair, plus the PBR pair, declares each name it
 * uses and writes each varying its fragment stage reads, and that the colour constants hold the
 * expected ARGB values. The declaration check goes through the private undeclared helper: it
 * strips a source to its code lines and compares the identifiers used with those declared, the
 * types, and a fixed list of keywords and built-ins.
 */
package app.render.shader

import app.collections.PbrShaders
import app.render.ObjectComponents.ResolutionType
import app.render.shader.source.ShaderSources
import app.sdk.render.ProjectRenderer
import app.visualization.Engine3d
import math.vector.vec4.Color2
import math.vector.vec4.Colors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShaderSourcesTest {

    private val sources = ShaderSources()

    @Test
    fun eachQualityLevelCarriesItsOwnFeatures() {
        // The variants are told apart only by substrings of their source text, so renaming a
        // uniform or varying in the sources needs the same change here.
        val low = sources.getShader(ResolutionType.LOW)
        val medium = sources.getShader(ResolutionType.MEDIUM)
        val high = sources.getShader(ResolutionType.HIGH)
        // LOW lights and reflects per vertex, with no normal maps.
        assertTrue(low.vertexShader.contains("v_lightColor =") && low.vertexShader.contains("v_fresnel ="))
        assertFalse(low.fragmentShader.contains("u_normalTexture"))
        // MEDIUM adds per-fragment normal maps; its light still comes from the vertex stage.
        assertTrue(medium.fragmentShader.contains("u_normalTexture") && medium.vertexShader.contains("v_lightColor ="))
        assertFalse(medium.fragmentShader.contains("u_light_direction"))
        // HIGH lights each fragment and tests alpha against the material's threshold.
        assertTrue(high.fragmentShader.contains("u_light_direction") && high.fragmentShader.contains("u_alphaTest"))
        assertFalse(high.vertexShader.contains("v_lightColor"))
    }

    @Test
    fun theQualitySettingPicksTheVariantTheRendererTakes() {
        // Engine3d is shared state: it is reset and given LOW before start, so the renderer builds
        // its material shader from the LOW variant.
        Engine3d.reset()
        Engine3d.quality = ResolutionType.LOW
        try {
            (Engine3d as ProjectRenderer).start()
            assertEquals(sources.getShader(ResolutionType.LOW).fragmentShader, Engine3d.materialShader!!.fragmentShader)
            // The PBR shader does not follow the quality setting: the second element of the pair
            // is expected to be the plain PBR fragment source.
            assertEquals(PbrShaders.getFragmentShader(), Engine3d.pbrShader!!.second)
        } finally {
            // Restoring HIGH and resetting in finally keeps a failed assertion from leaving LOW
            // for later tests in the same process.
            Engine3d.quality = ResolutionType.HIGH
            Engine3d.reset()
        }
    }

    @Test
    fun everyNameUsedIsDeclaredAndEveryVaryingIsWritten() {
        // Maps each ResolutionType name to its (vertex, fragment) pair, plus one "PBR" entry; the
        // name only labels the failure messages.
        val pairs = ResolutionType.values().associate { it.name to sources.getShader(it).let { v -> v.vertexShader to v.fragmentShader } } +
            ("PBR" to (PbrShaders.getVertexShader() to PbrShaders.getFragmentShader()))
        for ((name, stages) in pairs) {
            val (vertex, fragment) = stages
            assertEquals("$name vertex", emptySet<String>(), undeclared(vertex))
            assertEquals("$name fragment", emptySet<String>(), undeclared(fragment))
            // Varyings read by the fragment stage: the word after "varying" and a type, so
            // "varying vec3 v_normal;" gives v_normal.
            val read = Regex("varying\\s+\\w+\\s+(\\w+)").findAll(fragment).map { it.groupValues[1] }.toSet()
            // Writes are v_ names followed by "=" but not "==", so "v_fresnel = f" counts while
            // "v_x == 1.0" does not; a varying without the v_ prefix would show up as unwritten.
            val written = Regex("\\b(v_\\w+)\\s*=(?!=)").findAll(vertex).map { it.groupValues[1] }.toSet()
            assertEquals("$name varyings not written", emptySet<String>(), read - written)
        }
    }

    @Test
    fun colourConstantsAreOpaqueAndWhatTheirNamesSay() {
        fun assertArgb(expected: FloatArray, color: Color2) = assertTrue(expected.contentEquals(color.toArray()))
        assertArgb(floatArrayOf(1f, 0f, 0f, 0f), Colors.BLACK)
        assertArgb(floatArrayOf(1f, 0f, 1f, 1f), Colors.CYAN)
        assertArgb(floatArrayOf(1f, 1f, 0f, 1f), Colors.MAGENTA)
        assertArgb(floatArrayOf(1f, 0f, 0f, 1f), Colors.BLUE)
    }

    /**
     * Names a GLSL source uses but never declares, crudely: preprocessor lines and comments are
     * dropped, both branches of every #ifdef count, and a name counts as declared when it follows
     * a type (variables, parameters, functions) or a #define.
     */
    private fun undeclared(source: String): Set<String> {
        // Every line starting with "#" after leading spaces is dropped, so #ifdef, #else and
        // #endif vanish and both branches remain; each line is then cut at "//".
        val code = source.lines().filterNot { it.trimStart().startsWith("#") }.joinToString("\n") { it.substringBefore("//") }
        // Struct names join the types, so "Light light" declares light.
        val structs = Regex("struct\\s+(\\w+)").findAll(code).map { it.groupValues[1] }.toSet()
        val types = BASIC_TYPES + structs
        // A name is declared when it directly follows a type word: "uniform vec3
        // u_light_direction;" declares u_light_direction, and "float shade(vec3 n)" declares both
        // shade and n. #define names come from the raw source because the filtered code has lost
        // those lines.
        val declared = Regex("\\b(?:${types.joinToString("|")})\\s+(\\w+)").findAll(code).map { it.groupValues[1] }.toSet() +
            Regex("#define\\s+(\\w+)").findAll(source).map { it.groupValues[1] }
        // The lookbehind skips identifiers right after a dot or a word character, so "color.rgb"
        // counts only color, and "e3" in "1.0e3" is not counted.
        val used = Regex("(?<![.\\w])[A-Za-z_]\\w*").findAll(code).map { it.value }.toSet()
        return used - declared - types - KEYWORDS_AND_BUILTINS
    }

    private companion object {
        val BASIC_TYPES = setOf("void", "bool", "int", "float", "vec2", "vec3", "vec4", "mat3", "mat4", "sampler2D", "samplerCube")
        /**
         * A GLSL keyword or built-in added to a shader must also be added here, or the check
         * reports it as undeclared.
         */
        val KEYWORDS_AND_BUILTINS = setOf(
            "attribute", "uniform", "varying", "const", "inout", "struct", "precision", "highp", "if", "for", "return",
            "discard", "gl_Position", "gl_FragColor", "gl_FragCoord", "gl_FrontFacing", "texture2D", "textureCube",
            "abs", "clamp", "cos", "cross", "dot", "exp", "floor", "fract", "inversesqrt", "max", "mix", "normalize",
            "pow", "reflect", "sin", "sqrt", "step",
        )
    }
}
