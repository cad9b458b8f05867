/** Stand-in for the 3D engine's RenderModel: a model whose mesh can be refilled. */
package render.models;

/** A refillable model. */
public interface RenderModel {
    /** Puts [vertexCount] floats of [vertices] and [indexCount] of [indices] in its mesh. */
    void updateMesh(int vertexCount, float[] vertices, int indexCount, short[] indices);
}
