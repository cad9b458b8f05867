package scene.objects;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import common.exceptions.ModelException;
import math.vector.vec3.Vector32;
import math.vector.vec4.Color2;
import render.textures.TextureAsset;
import scene.components.ObjectComponents;
import scene.components.models.shapes.flat.quads.QuadModel;
import scene.engine.PhysicMode;
import scene.rendering.gl.textures.SceneTexture;

/** Quad 3D implementation, it contains a texture or a color you set at its creation. */
public class Quad extends SimpleObj {

    public TextureAsset texture;
    public Pixmap pixmap;
    public float quadWidth, quadHeight;
    // If texture is not set, the default color becomes useful
    public Color2 defaultTexture;
    public final Vector32 offset = new Vector32(0f);

  /**
   * Neither constructor builds the model, so call rebuildModel after configuring.
   */
  public Quad(BasicObj model, Vector32 normal, Vector3 position, float width, float depth, TextureAsset texture, String name) {
    super(model);
    this.configure(normal, position, width, depth, texture, null, name, null);
  }

  public Quad(BasicObj model, Vector32 normal, Vector3 position, float width, float depth, Color2 color, String name) {
    super(model);
    this.configure(normal, position, width, depth, null, null, name, color);
  }

  /**
   * The normal is stored as the model offset and depth as quadHeight. Passing null for texture,
   * pixmap and color leaves rebuildModel with nothing to draw.
   */
  public void configure(Vector32 normal, Vector3 position, float width, float depth, TextureAsset texture, Pixmap pixmap, String name, Color2 defaultTexture) {
    setName(name);
    setPhysicMode(PhysicMode.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
    this.offset.set(normal);
    this.quadWidth = width;
    this.quadHeight = depth;
    this.texture = texture;
    this.pixmap = pixmap;
    this.defaultTexture = defaultTexture;
    this.setPosition(position.x, position.y, position.z, false);
  }

  /**
   * Source priority is texture, then pixmap, then color, and with none set it throws
   * ModelException. Each call that uses the pixmap wraps it in a new Texture.
   */
  public void rebuildModel() {
    final QuadModel model;

    if (this.texture != null) {
      // If we have a recognized texture, just create the model from a texture
      model = new QuadModel(this.quadWidth, this.quadHeight, offset, this.texture, new Vector32(0));
    } else if (this.pixmap != null) {
      // If we don't have any texture but a pixmap is ready, create it from the pixmap
      model = new QuadModel(this.quadWidth, this.quadHeight, offset, new SceneTexture(new Texture(this.pixmap)), new Vector32(0));
    } else if (this.defaultTexture != null) {
      // If no texture or pixmap is ready, keep the default color
      model = new QuadModel(this.quadWidth, this.quadHeight, offset, this.defaultTexture, new Vector32(0));
    } else {
      // If nothing is ready, throw exception
      throw new ModelException("No texture defined for the quad default model");
    }

    // The matrix is updated after the new model is attached.
    ObjectComponents.attach(this, model);
    this.updateMatrix();
  }
}
