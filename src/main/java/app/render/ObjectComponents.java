package app.render;

/**
 * Rendering settings shared by the scene objects' components. Holds the detail level that picks a
 * shader variant.
 */
public final class ObjectComponents {

    private ObjectComponents() {
    }

    /**
     * The detail level of the material shaders: LOW lights per vertex, MEDIUM adds per-fragment
     * normals, HIGH lights each fragment. ShaderSources holds one variant for each.
     */
    public enum ResolutionType {
        LOW,
        MEDIUM,
        HIGH
    }
}
