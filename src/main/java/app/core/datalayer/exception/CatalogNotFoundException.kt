package app.core.datalayer.exception

/**
 * Thrown when no cached catalog has the requested id.
 */
class CatalogNotFoundException(message: String) : Exception(message)
