package app.gltf.extensions;

/** A glTF extension the model parser knows, by the name documents list it under. */
public interface GltfExtension {
    /** The extension's name, as in "extensionsUsed". */
    String getName();
}
