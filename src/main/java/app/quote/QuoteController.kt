package app.quote

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File
import java.io.Serializable

/**
 * Makes the quotes of a project: the data sent to the quote services and the parameters of the
 * web quote form.
 */
interface QuoteController {

    /** The data sent to the quote service (the "connector") for [data], with the Ecolix account given. */
    fun generateEcolixQuoteData(
        data: List<ProjectRecapView>,
        externalToken: String?,
        ecolixLogin: String,
        ecolixPassword: String,
        ecolixStoreName: String,
    ): Map<String, Any?>

    /** What the web quote form is opened with, for the one line of [data]. */
    fun generateWebFormParameters(data: List<ProjectRecapView>): WebFormParameters

    /** Whether an Ecolix quote can be made of [data]. */
    fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean

    /** The data of an SPI quote of [data], with the customer of [formData]. */
    fun generateSPIQuoteData(
        data: List<ProjectRecapView>,
        formData: SenderFormResult,
        sessionToken: String,
        imageToBase64: (File) -> String,
    ): Map<String, Any?>

    /** Whether the shop's web cart (its buy address) is set. */
    fun isExternalCartAvailable(): Boolean

    /** The JSON text of the web cart's products for [data]. */
    fun generateExternalCartJson(data: List<ProjectRecapView>): String

    /** What a quote holds of the configurations. */
    enum class QuoteMode {
        /** The references of the configurations and their quantities. */
        CONFIGURATION_REFERENCE,

        /** The configurations in full: furniture, theme, accessories and shades. */
        CONFIGURATION_FULL,

        /** The projects, with their customer and photos, for the SPI service. */
        SPI_PROJECT,
    }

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
