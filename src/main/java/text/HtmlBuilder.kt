package text

/**
 * Writes the pieces of a recap, as HTML or as plain text: the `html` flag of each member picks
 * the form.
 */
object HtmlBuilder {
    /** Appends a line break: `<br/>` in HTML, a newline in text. */
    fun appendLineBreak(builder: StringBuilder, html: Boolean) {
        builder.append(if (html) "<br/>" else "\n")
    }

    /** Appends [text], HTML-escaped with its newlines as `<br/>` in HTML, as is in text. */
    fun appendText(builder: StringBuilder, text: String, html: Boolean) {
        if (!html) {
            builder.append(text)
            return
        }
        for (c in text) {
            when (c) {
                '&' -> builder.append("&amp;")
                '<' -> builder.append("&lt;")
                '>' -> builder.append("&gt;")
                '"' -> builder.append("&quot;")
                '\n' -> builder.append("<br/>")
                else -> builder.append(c)
            }
        }
    }

    /** Appends [content] (already written), inside `<small>` when [small], as is otherwise. */
    fun appendBlock(builder: StringBuilder, content: String, small: Boolean) {
        if (small) {
            builder.append("<small>").append(content).append("</small>")
        } else {
            builder.append(content)
        }
    }

    /**
     * Appends [breaksBefore] line breaks, [content] between [open] and [close] (tags left out in
     * text), then [breaksAfter] line breaks.
     */
    fun appendWrapped(
        builder: StringBuilder,
        content: String,
        open: String,
        close: String,
        breaksBefore: Int,
        breaksAfter: Int,
        html: Boolean
    ) {
        repeat(breaksBefore) { appendLineBreak(builder, html) }
        if (html) builder.append(open)
        builder.append(content)
        if (html) builder.append(close)
        repeat(breaksAfter) { appendLineBreak(builder, html) }
    }

    /** An `<img>` of [url] with the raw [attributes]. */
    fun image(url: String, attributes: String): String = "<img src=\"$url\" $attributes/>"

    /** Appends [content] in a `<div>` with the raw [attributes] in HTML, then a newline in text. */
    fun appendWithAttributes(builder: StringBuilder, content: String, attributes: String, html: Boolean) {
        if (html) {
            builder.append("<div ").append(attributes).append('>').append(content).append("</div>")
        } else {
            builder.append(content).append('\n')
        }
    }

    /** Appends [title] as an `<h2>` in HTML, as a line in text. */
    fun appendTitle(builder: StringBuilder, title: String, html: Boolean) {
        if (html) {
            builder.append("<h2>")
            appendText(builder, title, true)
            builder.append("</h2>")
        } else {
            builder.append(title).append('\n')
        }
    }
}
