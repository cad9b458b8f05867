package app.splashscreen.tutorial

/** Passes every received error on to [CatalogDownloadAction.accessView]. */
class ErrorConsumer<T>(val catalogDownloadAction: CatalogDownloadAction) : io.reactivex.rxjava3.functions.Consumer<Throwable> {
    /**
     * The throwable is passed on to abort as it is.
     */
    override fun accept(throwable: Throwable) {
        catalogDownloadAction.accessView.abort(throwable)
    }
}
