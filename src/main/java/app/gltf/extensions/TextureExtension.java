package app.gltf.extensions;

/** The glTF texture extension KHR_texture_transform. */
public class TextureExtension implements GltfExtension {
    @Override
    public String getName() {
        return "KHR_texture_transform";
    }
}
