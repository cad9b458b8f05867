package app.error

/// Exception that contains a message.
class LocalException(message: String) : RuntimeException(message)
