/*
 * A translucent triangle mesh of fixed capacity that is filled with faces later. The constructor
 * builds a position-only libGDX mesh with room for 100 vertices and 1500 indices. It wraps that
 * mesh in a one-part Model with an alpha-blended, back-face-culled material and attaches it as a
 * SceneMesh under a random numeric id. addFaces then pushes vertex and index data through that
 * render model, or logs and drops any request that exceeds the capacity.
 */
package scene.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import components.model.types.mesh.MeshModelComponent;
import math.vector.vec4.Color2;
import render.models.RenderModel;
import render.models.meshes.vertex.attributes.VertexComponent;
import scene.components.ObjectComponents;
import scene.components.util.text.format.TextFormat;
import scene.logging.LogContext;
import scene.rendering.gl.materials.SceneMaterial;
import scene.rendering.gl.models.SceneMesh;
import scene.theme.Palette;

public class MeshObj extends SimpleObj {
  public final RenderModel mesh;

  public MeshObj(BasicObj nullObject) {
    super(nullObject);
    // Ids are drawn at random from 0 to 49999.
    final String meshId = Integer.toString((int)(Math.random() * 50000));
    ModelBuilder modelBuilder = new ModelBuilder();
    final long attributes = VertexComponent.COMPONENT_POSITION.value;

    final Color2 meshColor = Palette.translucent(0.7f);

    modelBuilder.begin();
    SceneMaterial material = new SceneMaterial(
      ColorAttribute.createDiffuse(meshColor.red, meshColor.green, meshColor.blue, meshColor.alpha),
      new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
      IntAttribute.createCullFace(GL20.GL_BACK)
    );
    // These lines turn the vertex component mask into MeshBuilder usage flags: 1 for position, 8
    // for normal and 16 for texture coordinates. With only COMPONENT_POSITION set, flags comes out
    // as 1.
    int hasPositionAttr = (attributes & VertexComponent.COMPONENT_POSITION.value) == 0 ? 0 : 1;
    int hasNormalAttr = (attributes & VertexComponent.COMPONENT_NORMAL.value) == 0 ? 0 : 8;
    int hasUvMapattr  = (attributes & VertexComponent.COMPONENT_TEXTURECOORD.value) == 0 ? 0 : 16;
    
    final int flags = hasPositionAttr | hasNormalAttr | hasUvMapattr;
    final VertexAttributes vertexAttributes = MeshBuilder.createAttributes(flags );
    // The same limits appear as literals in addFaces, so both places must change together.
    final int _part_max_vertex = 100;
    final int _part_max_indice = 5 * 300;
    // float slots needed for the vertices
    final int vertexFloats = vertexAttributes.vertexSize / 4 * _part_max_vertex;
    // vertexSize is counted in bytes, so dividing by 4 gives floats per vertex. For position only
    // that is 12 / 4 = 3, which gives 300 floats for 100 vertices.
    final Mesh rawMesh = new Mesh(
        false,
        vertexFloats,
        _part_max_indice,
        vertexAttributes
    );

    // Zero-filled arrays at full capacity size the mesh buffers before any face is added.
    short[] indices = new short[_part_max_indice];
    rawMesh.setIndices(indices);
    float[] vertices = new float[vertexFloats];
    rawMesh.setVertices(vertices);
    
    modelBuilder.part( "id", rawMesh, // mesh
            GL20.GL_TRIANGLES, // TRIANGLES TRIANGLESTRIP TRIANGLEFAN 
            material
    );
    
    final Model model = modelBuilder.end();
    this.mesh = new SceneMesh(model, meshId, false);

    ObjectComponents.attach(this, new MeshModelComponent(meshId, this.mesh));
    setSelectable(false);
  }

  /**
   * Add the given faces to this mesh.
   * @param verticesRequired number of vertex slot required.
   * @param indicesRequired number of indices slots required.
   * @param indices indice list of faces to add.
   * @param vertices vertice list of faces to add.
   */
  public void addFaces(int verticesRequired, float[] vertices, int indicesRequired, short[] indices) {
    // Oversized requests are not clipped; the whole call is ignored. Before returning, it logs one
    // line per message line, indented two spaces per LogContext.indent level.
    if (verticesRequired > 100 || indicesRequired > 1500) {
        final String message = "Too many faces for mesh: " + this;
        final StringBuilder indent = new StringBuilder();
        for (int i = 0; i < LogContext.indent; i++) {
            indent.append("  ");
        }
        final String text = TextFormat.format("[3D] %s %s %s",
                new Object[] {indent.toString(), "", TextFormat.format(message, new Object[0])});
        for (final String line : text.split("\n")) {
            Gdx.app.log("[3D]", line);
        }
        return;
    }
    this.mesh.updateMesh(verticesRequired, vertices, indicesRequired, indices);
  }

  @Override
  public void remove() {
    super.remove();
  }

}
