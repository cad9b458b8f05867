package app.download

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File

/**
 * The application's Glide module, declared in the manifest: lets screens load a [Document]
 * (`Glide.with(x).load(photo.asDocument())`) as its local file.
 */
class DocumentGlideModule : GlideModule {

    /**
     * Registers the [Document] loader, which gives the document's file from [DownloadCache.cachedFile]
     * (downloaded first if it is not there yet); a document without a file, or whose download
     * fails, fails the load, and the request's error drawable shows. A document of the type
     * "localfile" is the application's own file, at its URL.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(Document::class.java, File::class.java, ModelLoaderFactory {
            ModelLoader { document, _, _ ->
                // The application's own files (its screenshots) are their URL, a path.
                if (document.fileType() == "localfile") File(document.url()!!) else DownloadCache.cachedFile(document, true)
            }
        })
    }
}
