/** Stand-in for the 3D engine's LayerData: the attribute values of each layer of a model. */
package render.models.layers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import simulation.data.attributes.AttributeKey;

/** Attribute values by layer and key. */
public class LayerData {
    /** One attribute's value. */
    public static class Value {
        public Object value;

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private final Map<String, Map<AttributeKey, Value>> layers = new LinkedHashMap<>();

    public boolean has(String layer, AttributeKey key) {
        Map<AttributeKey, Value> values = layers.get(layer);
        return values != null && values.containsKey(key);
    }

    public Value get(String layer, AttributeKey key) {
        Map<AttributeKey, Value> values = layers.get(layer);
        return values == null ? null : values.get(key);
    }

    public Value create(String layer, AttributeKey key) {
        Value value = new Value();
        layers.computeIfAbsent(layer, l -> new HashMap<>()).put(key, value);
        return value;
    }
}
