package app.datalayer.exceptions

/**
 * Stored data could not be read or written as expected.
 */
class DataException(message: String) : Exception(message)
