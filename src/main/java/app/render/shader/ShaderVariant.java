package app.render.shader;

import app.render.ObjectComponents;

/**
 * The GLSL ES 2 sources of one material shader: the vertex and fragment stages written for one
 * detail level. Features are switched on by #define flags put ahead of both sources.
 */
public class ShaderVariant {
    /** The detail level these sources are written for. */
    public final ObjectComponents.ResolutionType resolution;
    /** The vertex stage source. */
    public final String vertexShader;
    /** The fragment stage source. */
    public final String fragmentShader;

    /**
     * @param resolution the detail level the sources are written for
     * @param vertexShader the vertex stage source
     * @param fragmentShader the fragment stage source
     */
    public ShaderVariant(ObjectComponents.ResolutionType resolution, String vertexShader, String fragmentShader) {
        this.resolution = resolution;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }
}
