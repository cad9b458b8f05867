package app.recap.html

import app.controller.recap.RecapControllerImpl
import app.settings.RecapController.HtmlRecapGenerationInfo
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Catalog
import text.HtmlBuilder
import java.io.File

/** Writes the recap in the default layout, as HTML or as text (the plain HTML and mail formats). */
object DefaultRecapRenderer {
    /** Appends the title of [project]: its name. */
    fun printProjectHeader(builder: StringBuilder, project: Project) {
        HtmlBuilder.appendTitle(builder, project.name(), true)
    }

    /**
     * Appends the line [item] numbered [itemCounter]: the furniture's name, the quantity when
     * above one, each displayed part with its price, then the line's price when it is displayed.
     */
    fun printItem(
        builder: StringBuilder,
        item: ProjectRecapView,
        furniture: ConfigurationViewFurniture,
        generationInfo: HtmlRecapGenerationInfo,
        itemCounter: Int
    ) {
        val html = generationInfo.format.isHtml
        HtmlBuilder.appendText(builder, "$itemCounter. ${furniture.name()}", html)
        HtmlBuilder.appendLineBreak(builder, html)
        if (item.quantity > 1) {
            builder.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY))
            builder.append(" ").append(item.quantity)
            HtmlBuilder.appendLineBreak(builder, html)
        }
        val usage = if (html) ConfigurationViewItem.Usage.HTML else ConfigurationViewItem.Usage.TEXT
        for (part in item.items.filterIsInstance<ConfigurationViewPart>()) {
            HtmlBuilder.appendText(builder, "- ${part.part.name()}", html)
            val price = part.price(usage)
            if (price.isNotEmpty()) {
                builder.append(": ").append(price)
            }
            HtmlBuilder.appendLineBreak(builder, html)
        }
        if (item.configuration.displayPrice(false)) {
            val catalog = item.configuration.requireCatalog()
            builder.append(
                RecapControllerImpl.priceSummary(
                    catalog, item.totalPrice(), item.totalEcotax(), generationInfo, withCaption = false
                )
            )
            HtmlBuilder.appendLineBreak(builder, html)
        }
        HtmlBuilder.appendLineBreak(builder, html)
    }

    /**
     * Appends the content of a project: its photo when given, its lines [projectBody], then the
     * project's totals when one of its lines displays a price.
     */
    fun printProjectContent(
        builder: StringBuilder,
        generationInfo: HtmlRecapGenerationInfo,
        catalog: Catalog,
        recapViews: RecapViewsByProject,
        projectPhoto: File?,
        projectBody: StringBuilder
    ) {
        if (projectPhoto != null) {
            builder.append(HtmlBuilder.image(generationInfo.fileToUrl(projectPhoto), "class=\"project-img\""))
        }
        HtmlBuilder.appendWithAttributes(builder, projectBody.toString(), "class=\"row\"", true)
        if (recapViews.items().any { it.configuration.displayPrice(false) }) {
            val totals = RecapControllerImpl.totalsOf(recapViews.items())
            builder.append(RecapControllerImpl.priceSummary(catalog, totals.first, totals.second, generationInfo))
        }
    }
}
