package app.render.shader.source;

import app.render.ObjectComponents;
import app.render.shader.ShaderVariant;

/**
 * Hands out the material shader sources for a detail level.
 */
public interface ShaderSourceProvider {

    /**
     * Returns the vertex and fragment sources written for the given detail level.
     */
    ShaderVariant getShader(ObjectComponents.ResolutionType resolution);
}
