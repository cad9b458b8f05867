package app.collections.snippets;

/**
 * GLSL functions of the PBR lighting model. Each source is wrapped in its own #ifndef guard, so a
 * function appended by several snippets (the lighting functions each bring the ones they call) is
 * declared once. The roughness they take is the linear one (perceptual roughness squared).
 */
public enum PbrFunction {
    /** Perceptual roughness to the linear roughness (alpha) the other functions take. */
    LINEARISE_ROUGH("linearRoughness",
            "float linearRoughness(float roughness) {\n"
            + "    return square(roughness);\n"
            + "}\n"),
    /** Schlick's fresnel: F0 at normal incidence rising to F90 at grazing angles. */
    FRESNEL_SCHLICK("fresnelSchlick",
            "vec3 fresnelSchlick(float cosTheta, vec3 F0, vec3 F90) {\n"
            + "    return F0 + (F90 - F0) * powFive(1.0 - cosTheta);\n"
            + "}\n"),
    /** GGX (Trowbridge-Reitz) normal distribution. */
    DISTRIBUTION_GGX("distributionGGX",
            "float distributionGGX(float NdH, float roughness) {\n"
            + "    float a2 = square(roughness);\n"
            + "    float d  = square(NdH) * (a2 - 1.0) + 1.0;\n"
            + "    return a2 / max(Pi * d * d, 1e-6);\n"
            + "}\n"),
    /** Height-correlated Smith visibility for GGX (the geometry term over 4·NdL·NdV). */
    VISIBILITY_SMITH_GGX("visibilitySmithGGX",
            "float visibilitySmithGGX(float NdV, float NdL, float roughness) {\n"
            + "    float a2 = square(roughness);\n"
            + "    float v  = NdL * sqrt(NdV * NdV * (1.0 - a2) + a2);\n"
            + "    float l  = NdV * sqrt(NdL * NdL * (1.0 - a2) + a2);\n"
            + "    return 0.5 / max(v + l, 1e-6);\n"
            + "}\n");

    /** The GLSL function name. */
    public final String name;
    /** The GLSL declaration, inside its #ifndef guard. */
    public final String shaderFunction;

    PbrFunction(String name, String code) {
        this.name = name;
        this.shaderFunction = guarded(name, code);
    }

    /** Returns the GLSL call of this function with the given argument expressions. */
    public String call(String... arguments) {
        return callOf(name, arguments);
    }

    static String guarded(String name, String code) {
        return "#ifndef FN_" + name + "\n#define FN_" + name + "\n" + code + "#endif\n";
    }

    static String callOf(String name, String... arguments) {
        return name + "(" + String.join(", ", arguments) + ")";
    }

    /**
     * Plain math helpers, appended ahead of the PBR functions that use them.
     */
    public enum MathFunction {
        /** x². */
        SQUARE("square",
                "float square(float x) {\n"
                + "    return x * x;\n"
                + "}\n"),
        /** x⁵, for Schlick's fresnel. */
        POW_FIVE("powFive",
                "float powFive(float x) {\n"
                + "    float x2 = x * x;\n"
                + "    return x2 * x2 * x;\n"
                + "}\n"),
        /** Turns a direction about the vertical (y) axis by an angle in radians. */
        ROTATE_VECTOR("rotateVector",
                "vec3 rotateVector(vec3 v, float angle) {\n"
                + "    float c = cos(angle);\n"
                + "    float s = sin(angle);\n"
                + "    return vec3(c * v.x + s * v.z, v.y, c * v.z - s * v.x);\n"
                + "}\n");

        /** The GLSL function name. */
        public final String name;
        /** The GLSL declaration, inside its #ifndef guard. */
        public final String shaderFunction;

        MathFunction(String name, String code) {
            this.name = name;
            this.shaderFunction = guarded(name, code);
        }

        /** Returns the GLSL call of this function with the given argument expressions. */
        public String call(String... arguments) {
            return PbrFunction.callOf(name, arguments);
        }
    }
}
