package app.controller.recap

import android.content.Intent
import android.net.Uri
import app.project.state.ProjectState
import app.settings.BaseController.ControllerInstanceKey
import app.activities.ActivityHost
import app.configurator.launch.SubscriptionHelper
import app.platform.client.android.activities.controllers.CartController
import app.settings.LoadingView
import core.errors.ErrorMessage
import com.talrerel.osmose.android.util.AppHelpers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import app.settings.RecapController
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import app.settings.RecapController.HtmlRecap
import app.settings.RecapController.HtmlRecapGenerationInfo
import app.settings.RecapController.RecapFormat
import app.settings.RecapController.RecapSubjectMode
import app.collections.IoUtils
import app.download.DownloadCache
import app.recap.html.DefaultRecapRenderer
import app.recap.html.RecapHtmlWriter
import app.recap.html.StresslessRecapRenderer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import app.item.factory.DataLayer.AppContext
import app.item.factory.DateFormatter
import text.HtmlBuilder
import java.io.File
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Date

/**
 * The recap controller: writes the recaps of configurations (text or HTML mails, totals with ecotax)
 * and, for the configurator's recap panel of placement [key], keeps what the panel shows: the
 * project's configurations and their selection, the list or the details.
 */
internal class RecapControllerImpl(key: ControllerInstanceKey? = null) : BaseControllerImpl(key), RecapController {

    /**
     * A null key makes this instance the stand-alone recap controller; any other key is kept as
     * given.
     */
    override val mode: ControllerInstanceKey = key ?: ControllerInstanceKey.RECAP_ONLY

    /**
     * Set only by initFromState; selectedViews returns an empty list while it is still null.
     */
    override var projectState: ProjectState? = null
        private set

    /**
     * Starts as EMPTY and is recomputed by initFromState from the number of configurations in the
     * state's project.
     */
    override var viewState: RecapController.RecapViewState = RecapController.RecapViewState.EMPTY

    /**
     * initFromState sets this only when the project has exactly one configuration; otherwise it is
     * null until a caller assigns it.
     */
    override var displayedConfig: Configuration? = null

    /**
     * Maps each basic configuration of the project to its selection flag; the LinkedHashMap keeps
     * the project's order, so selectedViews and the list view follow it.
     */
    override val configurations: MutableMap<Configuration, Boolean> = LinkedHashMap()

    /**
     * Filled through attachListener; notifyUpdateView refreshes only the listeners that are also
     * RecapListener.
     */
    override val listeners: MutableList<LoadingView> = ArrayList()

    /**
     * Holds the cart subscriptions started by addSelectionToCart so that unbind can cancel them
     * together.
     */
    private val subscriptions = SubscriptionHelper()

    /**
     * Writable only through setSavedFormResult, which accepts null to clear it.
     */
    override var savedFormResult: SenderFormResult? = null
        private set

    override fun setSavedFormResult(result: SenderFormResult?) {
        savedFormResult = result
    }

    /**
     * Null listeners and listeners already in the list are ignored, so attaching the same view
     * twice gives it only one refresh per notification.
     */
    override fun attachListener(listener: LoadingView?) {
        if (listener != null && listener !in listeners) listeners.add(listener)
    }

    override fun notifyUpdateView() {
        // Iterates over a copy, so a listener that attaches another listener during its callback
        // does not break the loop.
        for (listener in listeners.toList()) {
            if (listener is RecapListener) {
                listener.requestViewUpdate()
                listener.requestTotalPriceUpdate()
            }
        }
    }

    /**
     * False when the map is empty, as well as when every flag is false.
     */
    override fun hasSelectedConfigs(): Boolean = configurations.values.any { it }

    /**
     * Rebuilds the whole recap state from the project state; earlier selections are dropped, not
     * merged.
     */
    override fun initFromState(state: ProjectState) {
        projectState = state
        configurations.clear()
        // An empty id collection means no explicit selection, and every configuration is then
        // marked as selected.
        val selected = state.configurationIds
        for (configuration in state.project.basicConfigurations()) {
            // Example: configurations A, B and C with selected ids {B} give A=false, B=true,
            // C=false; with no selected ids all three are true.
            configurations[configuration] = selected.isEmpty() || configuration.instanceId() in selected
        }
        // singleOrNull gives null for zero or several configurations, so a configuration is shown
        // in details only when it is the only one.
        displayedConfig = configurations.keys.singleOrNull()
        // Zero configurations give EMPTY, one gives DETAILS_SINGLE, two or more give LIST.
        viewState = when (configurations.size) {
            0 -> RecapController.RecapViewState.EMPTY
            1 -> RecapController.RecapViewState.DETAILS_SINGLE
            else -> RecapController.RecapViewState.LIST
        }
    }

    override fun selectedViews(): List<ProjectRecapView> {
        val project = projectState?.project ?: return emptyList()
        // Only configurations flagged true are passed on, by instance id; the views are built from
        // a copy of the project by recapViewsOfProject.
        return recapViewsOfProject(configurations.filterValues { it }.keys.map { it.instanceId() }, project)
    }

    override fun addSelectionToCart() {
        // The hosting activity must be an ActivityHost that registers a CartController under
        // CART_IN_ACTIVITY; otherwise these casts throw ClassCastException.
        val cart = (activity() as ActivityHost).getController(ControllerInstanceKey.CART_IN_ACTIVITY) as CartController
        // The confirmation message is shown only if the controller is still ready when the add
        // completes; any failure is turned into an ErrorMessage and reported.
        cart.addToCart(
            subscriptions,
            Action { if (isReady()) AppHelpers.showMessage(activity(), activity().getString(R.string.sentence_added_to_cart)) },
            Consumer { ErrorMessage.fromThrowable(it).reporter.report() },
            selectedViews(),
            null,
            false,
        )
    }

    /**
     * Pending cart operations are cancelled before the base unbind runs, so their callbacks do not
     * reach a controller that is no longer bound.
     */
    override fun unbind() {
        subscriptions.unsubscribeAll()
        super.unbind()
    }

    override fun openCart() {
        activity().startActivity(CartActivity.createIntent(activity()))
    }

    /**
     * The seller list address comes from a string resource and is opened by whatever activity
     * handles ACTION_VIEW.
     */
    override fun openSellerList() {
        activity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity().getString(R.string.seller_list_url))))
    }

    /**
     * Group / aggregate views of project by project.
     */
    override fun recapItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> {
        // Collecting
        val viewsByProject: MutableMap<Project, MutableList<ProjectRecapView>> = LinkedHashMap()
        // Views are bucketed by project in first-seen order, because the LinkedHashMap keeps
        // insertion order.
        for (itemsInProject in items) {
            if (viewsByProject.containsKey(itemsInProject.project())) {
                val viewsOfProject: MutableList<ProjectRecapView> = viewsByProject[itemsInProject.project()]!!
                var alreadyIncluded = false
                for (itemOfProject in viewsOfProject) {
                    // A view whose configuration is similar to one already kept is not added; the
                    // kept view's quantity is incremented instead, and this changes the caller's
                    // view objects in place.
                    if (itemOfProject.configuration.isSimilarTo(itemsInProject.configuration)) {
                        ++itemOfProject.quantity
                        alreadyIncluded = true
                    }
                }
                if (!alreadyIncluded) {
                    viewsOfProject.add(itemsInProject)
                }
            } else {
                // The first view of a project starts its list, so that view becomes the
                // representative later views are merged into.
                viewsByProject[itemsInProject.project()] = IoUtils.newArrayList<ProjectRecapView>(
                    itemsInProject
                )
            }
        }

        // Grouping
        val result: MutableList<RecapViewsByProject> = ArrayList()
        for (project in viewsByProject.keys) {
            val configurations: List<Configuration> = project.basicConfigurations()
            // Checks every basic configuration of the project, not only those in the views, so one
            // configuration whose furniture cannot go in the cart drops the whole project.
            val cannotBeAddedToCart: Boolean =
                configurations.any { conf -> conf.hasFurniture() && !conf.furniture().canBeAddedToCart }
            // Excluded projects disappear from the result entirely, so generateRecap and
            // recapViewsOfProject never see their views.
            if (!cannotBeAddedToCart) {
                result.add(RecapViewsByProject(project, viewsByProject[project]!!))
            }
        }
        // Projects stay in first-seen order and their views stay in insertion order.
        return result
    }

    /**
     * For the duration of this method we will hack several principles deeply ingrained into the model...
     * NEVER EVER USE THE COPIED PROJECT LATER.
     * It's sole purpose is to act as an intermediary and recipient for the views it derives.
     *
     * @param configurationIds Ids of the configurations
     * @param project Project of the configurations.
     * @return Views of the configurations, grouped then ungrouped
     */
    override fun recapViewsOfProject(configurationIds: Collection<Long>, project: Project): List<ProjectRecapView> {
        // All views are made on a copy, so setting ids below does not change the caller's project.
        val fakeProject: Project = project.copy()
        val views: MutableList<ProjectRecapView> = ArrayList()
        for (id: Long in configurationIds) {
            // Ids with no matching configuration in the copy are skipped without error, so the
            // result can be shorter than configurationIds.
            val view: Configuration? = fakeProject.getConfiguration(id, false)
            if (null != view) {
                // Each derived configuration is given id -1 before its view is built from it.
                view.id = -1L
                views.add(ProjectRecapView.classicUsage(view, fakeProject))
            }
        } // Now we group the items.
        // Grouping merges similar configurations into one view with a higher quantity and drops
        // projects that contain configurations that cannot be added to the cart.
        val itemsGroupedByProject: List<RecapViewsByProject> = recapItemsByProject(views)
        // After grouping we ungroup the items.
        val ungroupedItems: MutableList<ProjectRecapView> = ArrayList()
        // Flattening keeps the project order first and then each project's item order.
        for (group: RecapViewsByProject in itemsGroupedByProject) {
            ungroupedItems.addAll(group.items())
        }
        return ungroupedItems
    }

    /**
     * Builds the recap as three buffers, header then body then footer, which are joined into one
     * string; the title and the text/HTML split are then chosen from generationInfo.
     */
    override fun generateRecap(
        itemsToSend: Collection<ProjectRecapView>,
        generationInfo: HtmlRecapGenerationInfo
    ): HtmlRecap {
        // name of the furnitures present in the recap
        val furnitureNames = ArrayList<String>()
        // info generated for the recap
        val emailHeader = StringBuilder(3_000)
        // Photos of the projects, as files.
        val imageFiles = ArrayList<File>()
        // Throws NullPointerException when no current catalog is available; the catalog is needed
        // for prices and for the HTML project headers.
        val catalog: Catalog = AppContext.get().currentCatalog(false)!!

        val format: RecapFormat = generationInfo.format
        // The html flag decides whether line breaks are written as HTML or as plain newlines, and
        // whether project photos are embedded or collected as files.
        val html: Boolean = format.isHtml

        // CSS is included only in html email generation
        if (html) {
            // Formats with no stylesheet simply start with an empty header.
            val css = format.css()
            if (css != null) {
                emailHeader.append(css)
            }

            // Only some HTML formats write a header here; the plain HTML format writes its headers
            // per project in the body.
            when (format) {
                RecapFormat.HTML_POLDEM -> {
                    RecapHtmlWriter.printHeader(emailHeader, generationInfo, catalog)
                }
                RecapFormat.HTML_STRESSLESS -> {
                    StresslessRecapRenderer.printHeader(emailHeader)
                }
                else -> Unit
            }
        } else if (!format.isHtml) {
            // Tracks whether any introductory text was written, so a closing blank line is added
            // only when the header is not empty.
            var hasIntro = false
            if (generationInfo.intro) {
                val intro = textWithPlaceholders(Strings.CART_EMAIL_INTRODUCTION, generationInfo, itemsToSend)
                emailHeader.append(intro)
                HtmlBuilder.appendLineBreak(emailHeader, html)
                // A second introduction paragraph is added when at least one item has parametric
                // information of type OPTIMUM_OPTISSIME.
                val requiresTwoLine = itemsToSend
                    .any { v -> v.configuration.hasParametricInformation() && v.configuration.parametricInformation().type == ParametricType.OPTIMUM_OPTISSIME }
                if (requiresTwoLine) {
                    val secondIntroduction = textWithPlaceholders(Strings.CART_EMAIL_INTRODUCTION_BIS, generationInfo, itemsToSend)
                    emailHeader.append(secondIntroduction)
                    emailHeader.append(if (html) "<br/>" else "\n")
                }
                hasIntro = true
            }
            // With this format the sender's contact text goes right after the introduction,
            // separated from it by a line break only if there was an introduction.
            if (format == RecapFormat.MAIL_USER_INFO_AFTER_INTRO) {
                if (hasIntro) {
                    HtmlBuilder.appendLineBreak(emailHeader, html)
                }
                val contact = textWithPlaceholders(Strings.CART_EMAIL_CONTACT, generationInfo, itemsToSend)
                emailHeader.append(contact)
                HtmlBuilder.appendLineBreak(emailHeader, html)
                hasIntro = true
            }
            // Two breaks separate the introduction block from the body.
            if (hasIntro) {
                HtmlBuilder.appendLineBreak(emailHeader, html)
                emailHeader.append(if (html) "<br/>" else "\n")
            }
        }

        // -----------------
        // BODY
        // -----------------
        val emailBody = StringBuilder()

        // Iterating and recording furnitures names to compose the subject line.
        val orderedGroups: MutableSet<ProjectRecapView> = LinkedHashSet()
        // Becomes true as soon as one item displays its price, and then decides whether the footer
        // shows totals.
        var withPrices = false
        // The counter runs on across projects, so the first item of a second project continues the
        // numbering instead of restarting at 1.
        var itemCounter = 1 // One-Based.

        // Grouping here changes the quantities of the items passed in and can drop whole projects,
        // so only the items that remain are rendered, totalled and named in the subject.
        val groupsOfProjectToShop: List<RecapViewsByProject> = recapItemsByProject(itemsToSend)
        for (itemsProject in groupsOfProjectToShop) {
            val project: Project = itemsProject.project()
            // Null when the project's photo is not already in the download cache; nothing is
            // downloaded here.
            val projectPhotoFile: File? = DownloadCache.existingFile(project.photo())
            // Collecting the photos of project if we want a plain text recap
            if (!html && projectPhotoFile != null) {
                // Plain text recaps carry photos as attached files; HTML recaps pass the photo
                // file to the project renderer instead.
                imageFiles.add(projectPhotoFile)
            }

            // Project HTML header:
            if (html) {
                // Projects with a blank name get no HTML project header.
                val projectName: String = project.name()
                if (projectName.isNotBlank()) {
                    when (format) {
                        RecapFormat.HTML -> {
                            DefaultRecapRenderer.printProjectHeader(emailBody, project)
                        }
                        RecapFormat.HTML_STRESSLESS -> {
                            StresslessRecapRenderer.printProjectHeader(emailBody)
                        }
                        else -> Unit
                    }
                }
            }

            // Each project's items are rendered into their own buffer first, because the HTML
            // renderers wrap that buffer in project content.
            val emailBodyProjectBody = StringBuilder()
            for (item in itemsProject.items()) {
                // Reporting items for later use in the method
                orderedGroups.add(item)

                // We record if we have at least one priced item
                withPrices = withPrices || item.configuration.displayPrice(false)

                // Adding product's body HTML
                val emailBodyProductBody = StringBuilder()
                // Each item must contain a FURNITURE view; first throws NoSuchElementException if
                // one does not.
                val furniture: ConfigurationViewFurniture =
                    item.items.first { itm -> itm.type === ConfigurationViewType.FURNITURE } as ConfigurationViewFurniture

                // Recording the name of the furnitures in the project (used to compose the recap subject)
                furnitureNames.add(furniture.name())

                // Formats without a renderer of their own, plain text ones included, use
                // DefaultRecapRenderer, which is also the only renderer that receives the item
                // number.
                when (format) {
                    RecapFormat.HTML_STRESSLESS -> {
                        StresslessRecapRenderer
                            .printItem(emailBodyProductBody, item, furniture, generationInfo)
                    }
                    RecapFormat.HTML_POLDEM -> {
                        RecapHtmlWriter.printProjectItems(emailBodyProductBody, item)
                    }
                    else -> {
                        DefaultRecapRenderer
                            .printItem(emailBodyProductBody, item, furniture, generationInfo, itemCounter)
                    }
                }
                emailBodyProjectBody.append(emailBodyProductBody.toString())
                itemCounter++
            }
            // In HTML the project buffer is handed to the format's renderer; an HTML format
            // without a case here fails with IllegalStateException.
            if (html) {
                when (format) {
                    RecapFormat.HTML -> {
                        DefaultRecapRenderer
                            .printProjectContent(emailBody, generationInfo, catalog, itemsProject, projectPhotoFile, emailBodyProjectBody)
                    }
                    RecapFormat.HTML_POLDEM -> {
                        RecapHtmlWriter
                            .printProjectContent(emailBody, generationInfo, catalog, itemsProject, projectPhotoFile, emailBodyProjectBody)
                    }
                    RecapFormat.HTML_STRESSLESS -> {
                        StresslessRecapRenderer
                            .printProjectContent(emailBody, catalog, itemsProject, emailBodyProjectBody, generationInfo)
                    }
                    else -> throw IllegalStateException("Html mode not handled " + format)
                }
            } else {
                // Plain text projects are appended as they are, with no project header.
                emailBody.append(emailBodyProjectBody.toString())
            }

        }
        // The body is joined to the header in the same buffer, so the final recap starts with the
        // CSS or introduction.
        emailHeader.append(emailBody.toString())

        // -----------------
        // FOOTER
        // -----------------
        val emailFooter = StringBuilder()

        // Price, if we have any.
        if (format.isForMail) {
            // Prices, contact text and courtesy are written only for mail formats, and the total
            // only when at least one item shows its price.
            if (withPrices) {
                // Totals are summed over the distinct grouped views gathered in the body loop.
                val totals: Pair<BigDecimal, BigDecimal> = totalsOf(orderedGroups)
                emailFooter.append(priceSummary(catalog, totals.first, totals.second, generationInfo))
            }

            // Specific contact info
            if (format == RecapFormat.MAIL_USER_INFO_BEFORE_COURTESY) {
                // Contact placed before the courtesy text, separated by a blank line before it and
                // followed by two breaks.
                HtmlBuilder.appendLineBreak(emailFooter, html)
                emailFooter.append(if (html) "<br/>" else "\n")
                val contact = textWithPlaceholders(Strings.CART_EMAIL_CONTACT, generationInfo, orderedGroups)
                emailFooter.append(contact)
                emailFooter.append(if (html) "<br/>" else "\n")
                emailFooter.append(if (html) "<br/>" else "\n")
            }

            // Courtesy, if we need one
            if (generationInfo.courtesy) {
                // The courtesy text follows after a blank line and can use the same placeholders
                // as the introduction.
                HtmlBuilder.appendLineBreak(emailFooter, html)
                emailFooter.append(if (html) "<br/>" else "\n")
                val courtesy = textWithPlaceholders(Strings.CART_EMAIL_COURTESY, generationInfo, orderedGroups)
                emailFooter.append(courtesy)
            }

            // Then contact info, if we want it after the courtesy
            if (format == RecapFormat.MAIL_USER_INFO_AFTER_COURTESY) {
                // Contact placed after the courtesy text, with the same spacing as the contact
                // placed before it.
                HtmlBuilder.appendLineBreak(emailFooter, html)
                emailFooter.append(if (html) "<br/>" else "\n")
                val contact = textWithPlaceholders(Strings.CART_EMAIL_CONTACT, generationInfo, orderedGroups)
                emailFooter.append(contact)
                emailFooter.append(if (html) "<br/>" else "\n")
                emailFooter.append(if (html) "<br/>" else "\n")
            }
        }
        // The footer closes the recap string.
        emailHeader.append(emailFooter.toString())

        val recap = emailHeader.toString()

        // Mails carry the recap as their text; otherwise the recap is the html part and the text is generic.
        val recapText: String
        val recapHtml: String?
        if (format.isForMail) {
            recapHtml = null
            recapText = recap
        } else {
            recapText = textWithPlaceholders(Strings.CART_EMAIL_GENERIC_TEXT, generationInfo, itemsToSend)
            recapHtml = recap
        }

        // -------------------------
        // TITLE -------------------------
        // -------------------------
        val title: String
        // In PRODUCT_NAMES mode the subject lists one furniture name per rendered item, repeats
        // included, joined with comma and space; with no items it is empty.
        title = when (generationInfo.subjectMode) {
            RecapSubjectMode.CLASSIC -> Model.instance().text(Strings.CART_EMAIL_SUBJECT)
            RecapSubjectMode.PRODUCT_NAMES -> furnitureNames.joinToString(", ")
        }

        // -------------------------
        // Result -------------------------
        // -------------------------
        return HtmlRecap(title, recapText, recapHtml, imageFiles)
    }

    /**
     * Returns null when no tile count can be computed, so the caller shows no tile information at
     * all.
     */
    override fun tilesInformationText(configuration: Configuration, roomSurface: BigDecimal): String? {
        val count = floorTilesCount(configuration, roomSurface)
        if (count != null) {
            val information = Model.instance().text(Strings.ROOM_SURFACE_INFORMATION)
            val surfaceLabel = formatSurface(roomSurface)
            // The localized text is expected to take the formatted surface and the tile count, in
            // that order.
            return String.format(information, surfaceLabel, count)
        }
        return null
    }

    companion object {
        /**
         * @return Totals in the first member of the pair. Ecotax in the second.
         */
        fun totalsOf(items: Collection<ProjectRecapView>): Pair<BigDecimal, BigDecimal> {
            // An empty collection gives zero for both totals.
            var price = BigDecimal.ZERO
            var ecotax = BigDecimal.ZERO
            for (item in items) {
                // Uses each view's own total, so the quantity stored on grouped views is not
                // multiplied in again here.
                price = price.add(item.totalPrice())
                ecotax = ecotax.add(item.totalEcotax())
            }
            return Pair(price, ecotax)
        }

        /**
         * Generates the price summary of the recap.
         *
         * @param totalEcotax Ecotax
         * @return Formatted price summary.
         */
        fun priceSummary(
            catalog: Catalog,
            totalPrice: BigDecimal,
            totalEcotax: BigDecimal,
            generationInfo: HtmlRecapGenerationInfo,
            alternative: String? = null,
            withCaption: Boolean = true
        ): String {
            val summary = StringBuilder()
            val html = generationInfo.format.isHtml
            // A null price string means nothing is priced: the alternative is returned, or an
            // empty string when there is none.
            val priceAsString = PriceUtils.priceAsString(catalog, totalPrice)
            if (priceAsString != null) {
                val pricePart = StringBuilder()
                // The price line is shown in small type only in HTML with a caption.
                val indicativeAsSmall = withCaption && html
                // Without a caption only the bare amounts are written, with no indicative note.
                if (withCaption) {
                    pricePart.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_TOTAL))
                    pricePart.append(" ")
                }
                // Product price
                pricePart.append(priceAsString)

                // Ecotax price
                val ecotaxDisplay = PriceUtils.ecotaxAsString(catalog, totalEcotax)
                if (ecotaxDisplay != null) {
                    pricePart.append(" ")
                    pricePart.append(ecotaxDisplay)
                }
                // The price and the optional ecotax go into one block, for example "Total: <price>
                // <ecotax>".
                HtmlBuilder.appendBlock(summary, pricePart.toString(), indicativeAsSmall)

                // Indicative if we have a caption
                if (withCaption) {
                    summary.append(if (html) "<br/>" else "\n")
                    val indicative = Model.instance().text(Strings.CART_EMAIL_PRICE_INDICATIVE)
                    val indicativePart = StringBuilder(indicative.length + 10)
                    HtmlBuilder.appendText(indicativePart, indicative, html)
                    // The indicative price note is wrapped in small tags; the html flag is passed
                    // on so the wrapping follows the output format.
                    HtmlBuilder.appendWrapped(summary, indicativePart.toString(), "<small>", "</small>", 0, 1, html)
                }
            } else if (alternative != null) {
                // Used only when the price cannot be formatted.
                summary.append(alternative)
            }
            // May be empty when the price cannot be formatted and no alternative was given.
            return summary.toString()
        }

        fun textWithPlaceholders(
            key: Strings,
            generationInfo: HtmlRecapGenerationInfo,
            items: Collection<ProjectRecapView>
        ): String {
            // Placeholders are replaced only when a value exists; a placeholder with no value
            // stays in the text as written.
            var text = Model.instance().text(key)
            val html = generationInfo.format.isHtml
            val form = generationInfo.senderForm
            // Without a sender form only [DATE] can be replaced.
            if (form != null) {
                // Telephone
                val phone = form.stringValueOf(SenderFormField.PHONE)
                // Replaces every occurrence, since String.replace is not limited to the first
                // match.
                if (phone != null) {
                    text = text.replace("[PHONE]", phone)
                }

                // Name
                val name = StringBuilder(16)
                // First and last name are joined with one space; with only one of them present
                // that one is used alone.
                val firstName = form.stringValueOf(SenderFormField.FIRST_NAME)
                if (firstName != null) {
                    name.append(firstName)
                }
                val lastName = form.stringValueOf(SenderFormField.LAST_NAME)
                if (lastName != null) {
                    // Prevents a leading space when there is no first name.
                    if (name.isNotEmpty()) {
                        name.append(" ")
                    }
                    name.append(lastName)
                }
                // An empty name leaves [NAME] in place.
                if (name.isNotEmpty()) {
                    text = text.replace("[NAME]", name.toString())
                }

                // Address
                val address = StringBuilder(16)
                // The street is followed by a line break, then zipcode and city on the next line
                // separated by a space.
                val street = form.stringValueOf(SenderFormField.STREET)
                if (street != null) {
                    address.append(street)
                    // The break follows the format, so HTML gets an HTML break and text gets a
                    // newline.
                    HtmlBuilder.appendLineBreak(address, html)
                }
                val zipcode = form.stringValueOf(SenderFormField.ZIPCODE)
                if (zipcode != null) {
                    address.append(zipcode)
                }
                val city = form.stringValueOf(SenderFormField.CITY)
                if (city != null) {
                    // The space is added whenever anything precedes the city, including the street
                    // line when there is no zipcode.
                    if (address.isNotEmpty()) {
                        address.append(" ")
                    }
                    address.append(city)
                }
                // An empty address leaves [ADDRESS] in place.
                if (address.isNotEmpty()) {
                    text = text.replace("[ADDRESS]", address.toString())
                }

                // Store name
                val storeName = form.stringValueOf(SenderFormField.STORE_NAME)
                if (storeName != null) {
                    text = text.replace("[STORE_NAME]", storeName)
                }

                // Store manager name
                val storeManagerName = form.stringValueOf(SenderFormField.STORE_MANAGER_NAME)
                if (storeManagerName != null) {
                    text = text.replace("[STORE_MANAGER_NAME]", storeManagerName)
                }

                // Room surface
                val roomSurface = form.numericValueOf(SenderFormField.ROOM_SURFACE)
                // The tile placeholder is handled only inside this branch, so without a room
                // surface [FLOOR_TILES_COUNT] stays in the text.
                if (roomSurface != null) {
                    // Example: a surface of 12.50 gives "12.5m²".
                    text = text.replace("[ROOM_SURFACE]", formatSurface(roomSurface) + "m\u00b2")
                    // The tile count is computed only if the text actually asks for it.
                    if (text.contains("[FLOOR_TILES_COUNT]")) {
                        val first: ProjectRecapView? = items.firstOrNull()
                        // Only the first item's configuration is used, even when several items are
                        // recapped.
                        val floorTilesCount = floorTilesCount(first?.configuration, roomSurface)
                        // "0" is written when there are no items or no usable tile surface.
                        text = text.replace("[FLOOR_TILES_COUNT]", floorTilesCount ?: "0")
                    }
                }
            }

            // Current date
            if (text.contains("[DATE]")) {
                // [DATE] is replaced whether or not a sender form exists, using the current date
                // as formatted by DateFormatter.
                val today: String = DateFormatter.formatDate(Date())
                text = text.replace("[DATE]", today)
            }
            return text
        }

        /**
         * Rounds to two decimals and drops trailing zeros in plain notation.
         */
        fun formatSurface(surface: BigDecimal): String {
            // Examples: 12.345 gives 12.34 (half-even keeps the even 4), 12.50 gives 12.5, and
            // 20.00 gives 20, not 2E+1, because toPlainString is used.
            return surface
                .setScale(2, RoundingMode.HALF_EVEN) // Thresold to raise: 0.005
                .stripTrailingZeros()
                .toPlainString()
        }

        /**
         * Tiles count for a surface according to a configuration.
         * Returns null if the tile surface could not be found.
         */
        fun floorTilesCount(configuration: Configuration?, roomSurface: BigDecimal): String? {
            // A missing configuration means there is no tile to measure against.
            if (configuration == null) {
                return null
            }
            // Accessories linked directly to the furniture
            val floorTile: Accessory? = configuration.accessoriesOnParent(-1L).firstOrNull()
            // The return inside this run block leaves the whole function, so a valid tile skips
            // the final null.
            run {
                if (floorTile != null) {
                    val tileSurface: BigDecimal? = floorTile.surface()
                    // Tiles without a surface, or with a zero or negative one, give null instead
                    // of dividing by zero.
                    if (tileSurface != null && tileSurface.compareTo(BigDecimal.ZERO) > 0) {
                        // DECIMAL64 bounds the precision of divisions that do not terminate;
                        // example: 20 m² over 0.5 m² tiles gives 40 before the factor.
                        var tiles = roomSurface.divide(tileSurface, MathContext.DECIMAL64)
                        // The raw count is scaled by the layout's extra tiles factor before
                        // rounding.
                        tiles = tiles.multiply(FloorLayout.EXTRA_TILES_FACTOR)
                        // A room smaller than one tile still needs one tile.
                        tiles = tiles.max(BigDecimal.ONE)
                        // Ceiling rounding means any fractional tile counts as a whole one, so
                        // 40.2 becomes 41.
                        tiles = tiles.setScale(0, RoundingMode.CEILING)
                        return tiles.toPlainString()
                    }
                }
            }
            // Reached when the configuration has no accessory on parent -1 or its surface is
            // unusable.
            return null
        }
    }
}
