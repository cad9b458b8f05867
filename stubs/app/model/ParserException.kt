/** Stand-in for the 3D engine's ParserException (app.model): a model document that cannot be read. */
package app.model

/** A model document error, told by parser [parser]. */
class ParserException(val parser: String, message: String) : RuntimeException("$parser: $message")
