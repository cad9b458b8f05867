/** Stand-in for the 3D engine's SceneMesh: a libgdx model whose first mesh is refilled in place. */
package scene.rendering.gl.models;

import com.badlogic.gdx.graphics.g3d.Model;

import render.models.RenderModel;

/** A refillable libgdx model. */
public class SceneMesh implements RenderModel {
    public final Model model;
    public final String id;
    public final boolean managed;

    public SceneMesh(Model model, String id, boolean managed) {
        this.model = model;
        this.id = id;
        this.managed = managed;
    }

    @Override
    public void updateMesh(int vertexCount, float[] vertices, int indexCount, short[] indices) {
        model.meshes.first().setVertices(vertices, 0, vertexCount);
        model.meshes.first().setIndices(indices, 0, indexCount);
    }
}
