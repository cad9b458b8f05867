package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * A quote for the Ecolix quote service: the account it is made on and one line per configuration,
 * by reference only or in full.
 */
class QuoteEcolix private constructor(
    private val lines: List<Map<String, Any?>>,
    private val externalToken: String?,
) {
    private var login: String? = null
    private var password: String? = null
    private var store: String? = null

    /** Sets the Ecolix account the quote is made on and its store. */
    fun setEcolixAccountInfo(login: String, password: String, store: String) {
        this.login = login
        this.password = password
        this.store = store
    }

    /** The quote as plain maps and lists, ready to be sent as JSON. */
    fun toSimpleMap(): Map<String, Any?> = linkedMapOf(
        "login" to login,
        "password" to password,
        "store" to store,
        "token" to externalToken,
        "products" to lines,
    )

    companion object {
        /** A quote of the references of [data] and their quantities. */
        @JvmStatic
        fun byReferences(data: List<ProjectRecapView>, externalToken: String?): QuoteEcolix =
            QuoteEcolix(data.map { linkedMapOf("reference" to it.configuration.reference(), "quantity" to it.quantity) }, externalToken)

        /** A quote of [data] in full: each line's furniture, theme, accessories and shades. */
        @JvmStatic
        fun fullConfiguration(data: List<ProjectRecapView>, externalToken: String?): QuoteEcolix =
            QuoteEcolix(data.map(::fullLine), externalToken)

        /** The line of [view], its configuration in full. */
        internal fun fullLine(view: ProjectRecapView): Map<String, Any?> {
            val configuration = view.configuration
            return linkedMapOf(
                "reference" to configuration.reference(),
                "name" to configuration.name(),
                "quantity" to view.quantity,
                "theme" to configuration.themeInstance().theme()?.reference(),
                "accessories" to configuration.accessories().values.map { it.reference() },
                "shades" to configuration.shades().values.map { it.reference() },
                "price" to configuration.prices().totalAsString(),
            )
        }
    }
}
