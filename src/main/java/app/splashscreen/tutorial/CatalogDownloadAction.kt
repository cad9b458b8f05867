package app.splashscreen.tutorial

import app.database.refresh.APIContent
import cache.download.CacheDownloader
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Reads the catalogue accesses that [content] brings from the server and has [accessView] offer
 * them; a failure, of the download or of the offer, aborts the choice with its error (the error
 * goes on to the splash screen).
 */
class CatalogDownloadAction(
    /** The choice of the catalogue access. */
    val accessView: CatalogAccessView,
    private val content: Flowable<APIContent>,
) : () -> Disposable {

    override fun invoke(): Disposable =
        CacheDownloader
            .onCatalogAccessesLoaded(content)
            .subscribe(
                { catalogAccesses ->
                    try {
                        accessView.onCatalogAccessesReceived(catalogAccesses)
                    } catch (e: Throwable) {
                        accessView.abort(e)
                    }
                },
                ErrorConsumer<Any>(this),
            )
}
