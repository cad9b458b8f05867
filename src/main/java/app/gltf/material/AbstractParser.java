package app.gltf.material;

import app.gltf.layers.DataLayers;

/**
 * Base of the model document parsers: the document ({@code json}), the model's data (its binary
 * buffers) and the data layers that read the parts the parser shares with others (materials).
 */
public abstract class AbstractParser<D, J> {
    protected final DataLayers dataLayers;
    protected final D data;
    protected final J json;

    protected AbstractParser(final DataLayers dataLayers, final D data, final J json) {
        this.dataLayers = dataLayers;
        this.data = data;
        this.json = json;
    }
}
