package text.lines

/**
 * The lines drawn over a capture.
 *
 * @property linesAsString the lines, as the text they are stored as, or null when there are none.
 */
class Lines(val linesAsString: String?)
