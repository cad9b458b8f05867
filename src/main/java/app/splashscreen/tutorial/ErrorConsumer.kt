package app.splashscreen.tutorial

/** Passes every received error on to [CatalogDownloadAction.accessView]. */
class ErrorConsumer<T>(val catalogDownloadAction: CatalogDownloadAction) : n1.b.a.e.f<Throwable?> {
    /**
     * The throwable may be null and is passed on to abort as it is.
     */
    override fun accept(throwable: Throwable?) {
        catalogDownloadAction.accessView.abort(throwable)
    }
}
