/** Stand-in for the 3D engine's TextureAsset: a texture the scene's models use, by name. */
package render.textures;

/** A texture. */
public class TextureAsset {
    public final String name;

    public TextureAsset(String name) {
        this.name = name;
    }
}
