package app.recap.html

import app.controller.recap.RecapControllerImpl
import app.settings.RecapController.HtmlRecapGenerationInfo
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Catalog
import text.HtmlBuilder

/** Writes the HTML recap as a table per project: one row per line, totals under it. */
object StresslessRecapRenderer {
    /** Appends the title of the recap: the [Strings.CART_EMAIL_SUBJECT] text. */
    fun printHeader(builder: StringBuilder) {
        HtmlBuilder.appendTitle(builder, Model.instance().text(Strings.CART_EMAIL_SUBJECT), true)
    }

    /** Appends the rule that opens each project. */
    fun printProjectHeader(builder: StringBuilder) {
        builder.append("<hr/>")
    }

    /** Appends the row of [item]: quantity, furniture name with its parts, line price. */
    fun printItem(
        builder: StringBuilder,
        item: ProjectRecapView,
        furniture: ConfigurationViewFurniture,
        generationInfo: HtmlRecapGenerationInfo
    ) {
        builder.append("<tr><td>").append(item.quantity).append("</td><td>")
        HtmlBuilder.appendText(builder, furniture.name(), true)
        for (part in item.items.filterIsInstance<ConfigurationViewPart>()) {
            builder.append("<br/>")
            HtmlBuilder.appendText(builder, part.part.name(), true)
        }
        builder.append("</td><td>")
        if (item.configuration.displayPrice(false)) {
            builder.append(
                RecapControllerImpl.priceSummary(
                    item.configuration.requireCatalog(), item.totalPrice(), item.totalEcotax(),
                    generationInfo, withCaption = false
                )
            )
        }
        builder.append("</td></tr>")
    }

    /** Appends the table of the project's rows [projectBody], then its totals. */
    fun printProjectContent(
        builder: StringBuilder,
        catalog: Catalog,
        recapViews: RecapViewsByProject,
        projectBody: StringBuilder,
        generationInfo: HtmlRecapGenerationInfo
    ) {
        builder.append("<table>").append(projectBody).append("</table>")
        if (recapViews.items().none { it.configuration.displayPrice(false) }) return
        val totals = RecapControllerImpl.totalsOf(recapViews.items())
        builder.append(RecapControllerImpl.priceSummary(catalog, totals.first, totals.second, generationInfo))
    }
}
