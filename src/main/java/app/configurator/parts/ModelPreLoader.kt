package app.configurator.parts

import app.models.loading.ModelPreLoad
import app.visualization.models.ModelDescriptor
import com.talrerel.osmose.core.files.DocumentFiles
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Structure
import java.io.File

/** Makes the scene's load requests of the models of the configurations shown. */
object ModelPreLoader {

    /** Makes the load request [T] of a structure's model and fills it from a configuration. */
    interface Adapter<T> {
        /** Fills [modelPreLoad] from [configuration] and returns it. */
        fun configure(modelPreLoad: T, configuration: Configuration): T

        /** The load request of [structure]'s model, named [name]; null when it has none. */
        fun create(structure: Structure, name: String): T?
    }

    /**
     * The load request of the first "model" document of [documents] (its file fetched from the
     * server when the cache lacks it), a model of [type] named [name]; null when none is a model.
     */
    @JvmStatic
    fun fromDocuments(documents: List<Document>, type: ModelType, name: String): ModelPreLoad<ModelDescriptor<File>>? {
        val model = documents.firstOrNull { it.fileType() == "model" } ?: return null
        return ModelPreLoad(ModelDescriptor(DocumentFiles.localFile(model, true)), name, type)
    }
}
