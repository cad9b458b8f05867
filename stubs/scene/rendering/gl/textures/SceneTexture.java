/** Stand-in for the 3D engine's SceneTexture: a texture asset over a libgdx GL texture. */
package scene.rendering.gl.textures;

import com.badlogic.gdx.graphics.Texture;

import render.textures.TextureAsset;

/** A GL texture as a scene texture. */
public class SceneTexture extends TextureAsset {
    public final Texture texture;

    public SceneTexture(Texture texture) {
        super("texture");
        this.texture = texture;
    }
}
