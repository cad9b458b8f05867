package app.error

/**
 * Very simple exception that contains a message.
 */
class SimpleException(message: String) : RuntimeException(message)
