package app.gltf.extensions;

/** The glTF light extension KHR_lights_punctual. */
public class LightExtension implements GltfExtension {
    @Override
    public String getName() {
        return "KHR_lights_punctual";
    }
}
