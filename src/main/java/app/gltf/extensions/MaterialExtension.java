package app.gltf.extensions;

/** The glTF material extension KHR_materials_pbrSpecularGlossiness. */
public class MaterialExtension implements GltfExtension {
    @Override
    public String getName() {
        return "KHR_materials_pbrSpecularGlossiness";
    }
}
