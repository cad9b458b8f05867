package app.settings

import app.project.state.ProjectState
import app.recap.html.RecapHtmlWriter
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import java.io.File
import java.math.BigDecimal
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/** Recap controller. */
interface RecapController :
    BaseController {
    /** See what will be displayed. */
    enum class RecapViewState(
        private val backButton: Boolean = false,
        private val list: Boolean = false,
        private val content: Boolean = false,
    ) {
        /** Details, from the list. */
        DETAILS_FROM_LIST(true, false, true),

        /** Details, standalone. */
        DETAILS_SINGLE(false, false, true),
        /**
         * Only DETAILS_FROM_LIST shows a back button, only LIST shows the list, and EMPTY is the
         * only state without content.
         */
        EMPTY(false, false, false),
        LIST(false, true, true),
        ;

        /** Whether the back button is displayed. */
        fun displayBackButton(): Boolean = backButton

        /** Whether the list is displayed. */
        fun displayList(): Boolean = list

        /** Whether there is content to show. */
        fun hasContent(): Boolean = content
    }

    /** The placement of the recap (RECAP_CART, RECAP_SEND...), which sets its buttons. */
    val mode: BaseController.ControllerInstanceKey

    /** The state of the configurator's project that the recap shows, or null before [initFromState]. */
    val projectState: ProjectState?

    /** What the recap panel shows: the list, one configuration, or nothing. */
    var viewState: RecapViewState

    /** The configuration the panel details, or null in the list. */
    var displayedConfig: Configuration?

    /** The configurations of the project, each with whether it is selected for the cart or the send. */
    val configurations: MutableMap<Configuration, Boolean>

    /** The views told of the recap's changes. */
    val listeners: MutableList<LoadingView>

    /** The values of the sender form filled for the next send, or null. */
    val savedFormResult: SenderFormResult?

    /** Keeps [result] as the sender form's values for the next send. */
    fun setSavedFormResult(result: SenderFormResult?)

    /** Has [listener] told of the recap's changes, when it is not null. */
    fun attachListener(listener: LoadingView?)

    /** Has the recap's views show its state again. */
    fun notifyUpdateView()

    /** Whether at least one configuration is selected. */
    fun hasSelectedConfigs(): Boolean

    /**
     * Shows the project of [state]: its configurations, those selected in the configurator (all of
     * them when none is) checked, in a list when there are several, else the one's details.
     */
    fun initFromState(state: ProjectState)

    /** The lines of the selected configurations, similar ones counted as one line. */
    fun selectedViews(): List<ProjectRecapView>

    /** Puts the selected configurations in the cart. */
    fun addSelectionToCart()

    /** Opens the cart's screen. */
    fun openCart()

    /** Opens the page listing the sellers of the products. */
    fun openSellerList()

    /** The recaps of [views]: the views of each project, projects in the order they first come. */
    fun toRecapItems(views: Collection<ProjectRecapView>): Map<Project, List<ProjectRecapView>> =
        views.groupBy { it.project() }

    /** The lines of [items] grouped by project, similar configurations counted as one line. */
    fun recapItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject>

    /** The grouped lines of the configurations [configurationIds] of [project]. */
    fun recapViewsOfProject(configurationIds: Collection<Long>, project: Project): List<ProjectRecapView>

    /** The recap of [itemsToSend], written as [generationInfo] asks. */
    fun generateRecap(itemsToSend: Collection<ProjectRecapView>, generationInfo: HtmlRecapGenerationInfo): HtmlRecap

    /** The sentence telling how many floor tiles of [configuration] cover [roomSurface], or null. */
    fun tilesInformationText(configuration: Configuration, roomSurface: BigDecimal): String?

    /** How a recap is written. */
    enum class RecapFormat(
        /** Whether the recap is HTML (else plain text). */
        val isHtml: Boolean,
        /** Whether the recap is the text of a mail, with totals and contact texts. */
        val isForMail: Boolean,
    ) {
        HTML(true, false),
        HTML_POLDEM(true, false),
        HTML_STRESSLESS(true, false),

        /** Text mail, the user's contact after the introduction. */
        MAIL_USER_INFO_AFTER_INTRO(false, true),

        /** Text mail, the user's contact before the courtesy text. */
        MAIL_USER_INFO_BEFORE_COURTESY(false, true),

        /** Text mail, the user's contact after the courtesy text. */
        MAIL_USER_INFO_AFTER_COURTESY(false, true);

        /** The stylesheet put at the head of the recap, or null. */
        fun css(): String? = if (this == HTML_POLDEM) RecapHtmlWriter.CSS() else null
    }

    /** What the subject of a recap is made of. */
    enum class RecapSubjectMode {
        /** The [com.talrerel.osmose.core.model.enums.application.Strings.CART_EMAIL_SUBJECT] text. */
        CLASSIC,

        /** The names of the products. */
        PRODUCT_NAMES,
    }

    /** What a recap is generated with. */
    class HtmlRecapGenerationInfo(
        /** How the recap is written. */
        val format: RecapFormat,
        /** What the subject is made of. */
        val subjectMode: RecapSubjectMode = RecapSubjectMode.CLASSIC,
        /** Whether a text recap starts with the introduction texts. */
        val intro: Boolean = false,
        /** Whether a mail ends with the courtesy text. */
        val courtesy: Boolean = false,
        /** The sender form, whose values fill the placeholders, or null. */
        val senderForm: SenderFormResult? = null,
        /** The address an HTML recap shows a local file (a photo) at. */
        val fileToUrl: (File) -> String = { it.toURI().toString() },
    )

    /** A generated recap: its [title], [text], [html] part (null for mails) and [images] to attach. */
    class HtmlRecap(
        val title: String,
        val text: String,
        val html: String?,
        val images: List<File>,
    )
}
