package app.configurator.errors

/**
 * A configuration to show has neither a "model" nor a "param" document: there is nothing to show
 * in 3D. The [message] is the text the user sees.
 */
class NoModelException(message: String) : Exception(message)
