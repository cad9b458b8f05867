package app.core.screenshot

/**
 * One capture to export: the picture at [photo] (none when null) and the [text] written under it.
 */
class CaptureText(val photo: String? = null, val text: String = "")
