package app.collections.snippets;

/**
 * GLSL functions that add one light's diffuse and specular (GGX) contribution to a LightOutput.
 * Each takes the light, the shading frame (N, tangent X, bitangent Y), the view vector V, the
 * linear roughness, F0 and the LightOutput, and brings the PBR functions it calls, guarded so
 * they are declared once. The diffuse part is left without the albedo, which the caller applies.
 */
public enum LightingFunction {
    /** A point light: direction and squared-distance falloff from v_position. */
    PONCTUAL_LIGHTING("ponctualLighting",
            "void ponctualLighting(PonctualLight light, vec3 N, vec3 X, vec3 Y, vec3 V, float roughness, vec3 F0, inout LightOutput result) {\n"
            + "    vec3 toLight = light.position - v_position;\n"
            + "    float distance2 = max(dot(toLight, toLight), 1e-4);\n"
            + "    vec3 L = toLight * inversesqrt(distance2);\n"
            + "    brdfLighting(L, light.color * light.intensity / distance2, N, V, roughness, F0, result);\n"
            + "}\n"),
    /** A directional light, shining along its direction. */
    DIRECTIONAL_LIGHTING("directionalLighting",
            "void directionalLighting(DirectionalLight light, vec3 N, vec3 X, vec3 Y, vec3 V, float roughness, vec3 F0, inout LightOutput result) {\n"
            + "    brdfLighting(normalize(-light.direction), light.color * light.intensity, N, V, roughness, F0, result);\n"
            + "}\n");

    /** Lambert diffuse and Cook-Torrance GGX specular for light coming from L with radiance. */
    private static String brdfLighting() {
        return PbrFunction.guarded("brdfLighting",
                "void brdfLighting(vec3 L, vec3 radiance, vec3 N, vec3 V, float roughness, vec3 F0, inout LightOutput result) {\n"
            + "    vec3 H = normalize(L + V);\n"
            + "    float NdL = max(dot(N, L), 0.0);\n"
            + "    float NdV = max(dot(N, V), 1e-4);\n"
            + "    float NdH = max(dot(N, H), 0.0);\n"
            + "    float VdH = max(dot(V, H), 0.0);\n"
            + "    vec3 F = " + PbrFunction.FRESNEL_SCHLICK.call("VdH", "F0", "vec3(1.0)") + ";\n"
            + "    float D = " + PbrFunction.DISTRIBUTION_GGX.call("NdH", "roughness") + ";\n"
            + "    float Vis = " + PbrFunction.VISIBILITY_SMITH_GGX.call("NdV", "NdL", "roughness") + ";\n"
            + "    result.specularColor += radiance * NdL * D * Vis * F;\n"
            + "    result.diffuseColor += radiance * NdL * InvPi * (vec3(1.0) - F);\n"
            + "}\n");
    }

    /** The GLSL function name. */
    public final String name;
    /** The GLSL declarations: the PBR functions it calls, then the function itself. */
    public final String shaderFunction;

    LightingFunction(String name, String code) {
        this.name = name;
        this.shaderFunction = PbrFunction.FRESNEL_SCHLICK.shaderFunction
                + PbrFunction.DISTRIBUTION_GGX.shaderFunction
                + PbrFunction.VISIBILITY_SMITH_GGX.shaderFunction
                + brdfLighting()
                + PbrFunction.guarded(name, code);
    }

    /** Returns the GLSL call of this function with the given argument expressions. */
    public String call(String... arguments) {
        return PbrFunction.callOf(name, arguments);
    }
}
