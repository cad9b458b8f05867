/** Stand-in for the 3D engine's VertexComponent: the vertex attributes a mesh can have, as bit flags. */
package render.models.meshes.vertex.attributes;

/** Vertex attribute flags. */
public enum VertexComponent {
    COMPONENT_POSITION(1L), COMPONENT_NORMAL(8L), COMPONENT_TEXTURECOORD(16L);

    public final long value;

    VertexComponent(long value) {
        this.value = value;
    }
}
