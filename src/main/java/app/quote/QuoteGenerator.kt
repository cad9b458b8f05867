/*
 * Builds the data sent out for quotes and carts from a project's configuration views. The ecolix
 * and SPI builders pick a quote format from the quote mode held by the app context, and they throw
 * when that mode doesn't fit. The web form builder turns a single configuration into URL query
 * parameters. The cart builder writes a JSON document of the products that are for sale. Separate
 * checks read the same quote mode and the model configuration to tell whether an ecolix quote or
 * an external cart can be offered.
 */
package app.quote

import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import app.common.callbacks.BiCallback
import app.common.json.JsonBuilder
import app.analytics.events.AppContextHolder
import app.quote.QuoteController.QuoteMode
import app.quote.QuoteController.WebFormParameters
import core.errors.ErrorMessage
import com.google.common.base.Joiner
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.QuoteEcolix
import com.talrerel.osmose.core.model.objects.server.upload.QuoteSpi
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class QuoteGenerator : BaseControllerImpl(), QuoteController {
    /**
     * Generates the data for an ecolix quote, according to the current quote mode.
     *
     * @param data            the configurations of the project.
     * @param externalToken   the external token of the quote, if any.
     * @param ecolixLogin     login of the ecolix account to use.
     * @param ecolixPassword  password of the ecolix account to use.
     * @param ecolixStoreName code of the ecolix store to use.
     * @return a "raw data" map with the data of the ecolix quote.
     */
    override fun generateEcolixQuoteData(
        data: List<ProjectRecapView>,
        externalToken: String?,
        ecolixLogin: String,
        ecolixPassword: String,
        ecolixStoreName: String
    ): Map<String, Any?> {
        val quote: QuoteEcolix
        // Both accepted modes attach the same account info. Any other mode, SPI_PROJECT included,
        // throws.
        when (AppContextHolder.AnalyticsTracker.get().quoteMode()) {
            QuoteMode.CONFIGURATION_REFERENCE -> {
                quote = QuoteEcolix.byReferences(data, externalToken)
                quote.setEcolixAccountInfo(ecolixLogin, ecolixPassword, ecolixStoreName)
            }
            QuoteMode.CONFIGURATION_FULL -> {
                quote = QuoteEcolix.fullConfiguration(data, externalToken)
                quote.setEcolixAccountInfo(ecolixLogin, ecolixPassword, ecolixStoreName)
            }
            else -> throw IllegalStateException(
                "Cannot generate an ecolix quote for "
                    + AppContextHolder.AnalyticsTracker.get().quoteMode()
            )
        }
        return quote.toSimpleMap()
    }

    override fun generateWebFormParameters(data: List<ProjectRecapView>): WebFormParameters {
        // Only a single configuration is accepted; an empty list or several items throws before
        // anything is read.
        if (data.size != 1) {
            throw IllegalArgumentException("Cannot generate web form parameters for " + data.size + " items")
        }
        val configuration = data[0].configuration
        // Stays empty without furniture, so the name is then left out of the product parameter and
        // returned empty.
        var furnitureName = ""
        if (configuration.hasFurniture()) {
            furnitureName = configuration.furniture().name()
        }
        // Linked sets drop repeated values while keeping first-seen order, so the joined lists
        // come out in shade order.
        val shadesRef: MutableSet<String> = LinkedHashSet()
        val shadesNames: MutableSet<String> = LinkedHashSet()
        for (shade in configuration.shades().values) {
            shadesRef.add(shade.name())
            // For example, name Oak with reference R12 gives "Oak - R12". An empty name leaves
            // just "R12", and an empty reference leaves just "Oak".
            val shadeDescription = StringBuilder(shade.name())
            val shadeRef = shade.reference()
            if (shadeRef.isNotEmpty()) {
                if (shadeDescription.isNotEmpty()) {
                    shadeDescription.append(" - ")
                }
                shadeDescription.append(shade.reference())
            }
            shadesNames.add(shadeDescription.toString())
        }
        // Joins the furniture's short description, the configuration reference and the furniture
        // name with " - ", skipping empty parts; for example, Desk, C-7 and Alto give "Desk - C-7
        // - Alto".
        val parameter = StringBuilder(50)
        val furniture = configuration.furniture()
        if (furniture != null) {
            val furnitureDescription = furniture.shortDescription()
            if (furnitureDescription != null) {
                parameter.append(furnitureDescription)
            }
        }
        val configurationReference = configuration.reference()
        if (configurationReference.isNotEmpty()) {
            if (parameter.isNotEmpty()) {
                parameter.append(" - ")
            }
            parameter.append(configuration.reference())
        }
        if (furnitureName.isNotEmpty()) {
            if (parameter.isNotEmpty()) {
                parameter.append(" - ")
            }
            parameter.append(furnitureName)
        }
        // On an encoding failure the unencoded text stays in use. A failure on the product also
        // skips encoding the shades, and each failure is reported to the analytics listener.
        var encodedProduct = parameter.toString()
        var encodedShades = Joiner.on(", ").join(shadesNames)
        try {
            encodedProduct = URLEncoder.encode(encodedProduct, "UTF-8")
            try {
                encodedShades = URLEncoder.encode(encodedShades, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                AppContextHolder.AnalyticsTracker.listener().reportError(ErrorMessage.fromThrowable(e).reporter)
            }
        } catch (e: UnsupportedEncodingException) {
            AppContextHolder.AnalyticsTracker.listener().reportError(ErrorMessage.fromThrowable(e).reporter)
        }
        // URLEncoder turns spaces into plus signs, so "Desk - C-7" gives product_ref=Desk+-+C-7
        // and "Oak, Pine" gives color_ref=Oak%2C+Pine.
        val params = "?product_ref=$encodedProduct&color_ref=$encodedShades"
        // Returns the query string, the unencoded furniture name and the shade names joined by ",
        // ".
        return WebFormParameters(
            params,
            furnitureName,
            Joiner.on(", ").join(shadesRef)
        )
    }

    /** In reference mode, every configuration needs a theme. */
    override fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean {
        // A single configuration without a theme gives false. An empty list gives true, and so
        // does any other mode.
        return when (AppContextHolder.AnalyticsTracker.get().quoteMode()) {
            QuoteMode.CONFIGURATION_REFERENCE -> {
                for (projectView in data) {
                    if (projectView.configuration.themeInstance().theme() == null) {
                        return false
                    }
                }
                true
            }
            else -> true
        }
    }

    /**
     * Generates the data for a spi quote, according to the current quote mode.
     *
     * @param data            the configurations of the project.
     * @param formData        result of the sender form; its project name, if any, renames the projects.
     * @param sessionToken    session token of the quote.
     * @param imageToBase64   converter from an image file to its base 64 string.
     * @return a "raw data" map with the data of the spi quote.
     */
    override fun generateSPIQuoteData(
        data: List<ProjectRecapView>,
        formData: SenderFormResult,
        sessionToken: String,
        imageToBase64: (File) -> String
    ): Map<String, Any?> {
        // A project name from the form renames the project of every view before the mode is
        // checked, so the renaming has already happened even when the mode then throws.
        formData.stringValueOf(SenderFormField.PROJECT_NAME)?.let {
            for (projectRecapView in data) {
                projectRecapView.project().setName(it)
            }
        }
        val quote: QuoteSpi
        // SPI_PROJECT is the only mode that builds a quote; every other mode throws.
        when (AppContextHolder.AnalyticsTracker.get().quoteMode()) {
            QuoteMode.SPI_PROJECT -> {
                quote = QuoteSpi.fullConfiguration(
                    data,
                    formData,
                    sessionToken,
                    imageToBase64
                )
                return quote.toSimpleMap()
            }
            else -> throw IllegalStateException(
                "Cannot generate a quote for "
                    + AppContextHolder.AnalyticsTracker.get().quoteMode()
            )
        }
    }

    override fun isExternalCartAvailable(): Boolean {
        // Available only when the buy URL is set and isn't empty or whitespace.
        val url = ModelConfiguration.buyUrl
        return url != null && !url.isBlank()
    }

    override fun generateExternalCartJson(data: List<ProjectRecapView>): String {
        val jsonBuilder = JsonBuilder.start()
        // Configurations that aren't available for sale are left out, so the products array can be
        // empty.
        jsonBuilder.putArray(
            "products",
            data.filter { it.configuration.isAvailableForSale },
            ProductJsonWriter
        )
        val origin = ModelConfiguration.externalAnalyticsOrigin
        // The origin key is written only when the origin is set and not blank.
        if (origin != null && !origin.isBlank()) {
            jsonBuilder.put("origin", ModelConfiguration.externalAnalyticsOrigin)
        }
        return jsonBuilder.end()
    }

    /**
     * Writes one product object per view, made of its configuration reference and its quantity.
     */
    object ProductJsonWriter : BiCallback<JsonBuilder, ProjectRecapView> {
        override fun call(json: JsonBuilder, value: ProjectRecapView) {
            json.put("reference", value.configuration.reference())
            json.put("quantity", value.quantity)
        }
    }
}
