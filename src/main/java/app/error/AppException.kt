package app.error

/**
 * Exception with a message and an optional cause.
 */
class AppException : RuntimeException {
    constructor(message: String) : super(message)
    /**
     * Keeps the underlying failure as the cause so its stack trace stays attached.
     */
    constructor(message: String, cause: Throwable) : super(message, cause)
}
