package app.datalayer.exceptions

/**
 * Data that should be stored could not be found.
 */
class MissingDataException(message: String) : Exception(message)
