package app.error

/**
 * Exceptions that wrap another exception.
 */
class WrappedException(message: String, cause: Throwable) : RuntimeException(message, cause)
