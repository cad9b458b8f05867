package app.quote

import java.io.Serializable

/**
 * Makes the quotes of a project: the data sent to the quote services and the parameters of the
 * web quote form.
 */
interface QuoteController {

    /**
     * What the web quote form is opened with.
     *
     * @property query the query appended as-is to the form's address, "?" included
     * @property title the title of the form: the name of the quoted furniture
     * @property subtitle the subtitle of the form: the names of the quoted shades
     */
    class WebFormParameters(
        val query: String,
        val title: String,
        val subtitle: String,
    ) : Serializable
}
