package app.configuration.chooser

import com.talrerel.osmose.core.controller.errors.CatalogErrorHandler

/** Holds the [errorHandler] that the catalogue's failures are told to (see [ErrorLoggingConsumer]). */
class CatalogErrorWrapper(
    /** The handler of the catalogue's errors. */
    val errorHandler: CatalogErrorHandler,
)
