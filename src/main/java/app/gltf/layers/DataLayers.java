package app.gltf.layers;

import app.collections.ObjectArray;
import app.model.data.ModelData;
import app.model.material.Material;
import app.model.material.MaterialKeys;
import com.badlogic.gdx.utils.JsonValue;

/** Reads the parts of a model document that parsers share: its materials. */
public class DataLayers {

    /**
     * The materials of a glTF document of version {@code version}, in document order: each named
     * after its "name" (else "material_" and its index), with its metallic-roughness values and
     * its textures by usage. A document without "materials" has none.
     */
    public ObjectArray<Material> loadMaterials(final JsonValue json, final ModelData data, final int version) {
        final ObjectArray<Material> materials = new ObjectArray<>(16);
        final JsonValue list = json.get("materials");
        if (list == null) {
            return materials;
        }
        int index = 0;
        for (JsonValue ref = list.child; ref != null; ref = ref.next, ++index) {
            final Material material = new Material(ref.getString("name", "material_" + index));
            final JsonValue pbr = ref.get("pbrMetallicRoughness");
            if (pbr != null) {
                final JsonValue color = pbr.get("baseColorFactor");
                material.values.put(MaterialKeys.BASE_COLOR,
                    color != null ? color.asFloatArray() : new float[]{1f, 1f, 1f, 1f});
                material.values.put(MaterialKeys.METALLIC, pbr.getFloat("metallicFactor", 1f));
                material.values.put(MaterialKeys.ROUGHNESS, pbr.getFloat("roughnessFactor", 1f));
                putTexture(material, MaterialKeys.BASE_COLOR_TEXTURE_USAGE, pbr.get("baseColorTexture"));
            }
            putTexture(material, MaterialKeys.NORMAL_TEXTURE_USAGE, ref.get("normalTexture"));
            putTexture(material, MaterialKeys.OCCLUSION_TEXTURE_USAGE, ref.get("occlusionTexture"));
            putTexture(material, MaterialKeys.EMISSIVE_TEXTURE_USAGE, ref.get("emissiveTexture"));
            materials.add(material);
        }
        return materials;
    }

    private static void putTexture(final Material material, final String usage, final JsonValue ref) {
        if (ref != null) {
            material.textures.put(usage, new Material.TextureSlot(ref.getInt("index", 0), ref.getInt("texCoord", 0)));
        }
    }
}
