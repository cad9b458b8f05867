/*
 * Builds an HTML order recap by appending markup to StringBuilders that callers supply.
 * printHeader writes the catalog logo, the current user's mail and a title. printProjectItems
 * writes accessory lines for one recap view. printProjectContent writes an optional project photo,
 * a dated summary with name and price totals, and a pre-built details block, each in its own "row"
 * element. CSS holds the rules for the class names these methods emit, and text taken from the
 * model goes through escapeHtml first.
 */
package app.recap.html

import app.settings.RecapController
import app.controller.recap.RecapControllerImpl
import app.item.factory.DateFormatter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone
import text.HtmlBuilder
import java.io.File
import java.util.Date

/**
 * Holds no state apart from the CSS lambda, and every method writes only into the builder it is
 * given.
 */
object RecapHtmlWriter {

    // Stylesheet inserted into the generated HTML recap
    internal val CSS: () -> String = {
        """<style>
                 body{
                    font-family: Roboto, sans serif;
                     font-size: 120%;
                }
                 h2{
                     border-bottom:1px solid gray;
                     clear: left;
                }
                 .logo-img{
                     width: auto;
                     height: 120;
                     display: block;
                     margin-left: 20;
                     margin-right: auto;
                     float: left;
                }
                 .project-img{
                     width: auto;
                     height: 30%;
                     display: block;
                     margin-left: 20;
                     margin-right: auto;
                }
                 .user-info{
                     float: right;
                     margin-top: 40;
                }
                 .row{
                     width: 90rem;
                     margin-right: auto;
                     margin-left: auto;
                }
            </style>"""
    }

    /**
     * No image is written when the catalog has no photo or it yields no document. The local copy
     * is used only if fileNoDownload gives a path and that file exists; otherwise the document's
     * url is used.
     */
    internal fun printHeader(
        builder: StringBuilder,
        generationInfo: RecapController.HtmlRecapGenerationInfo,
        mainCatalog: Catalog
    ) {
        // Prefer the locally available catalog photo, fall back to its remote url
        mainCatalog.photo()?.asDocument()?.let { document ->
            Model.files().fileNoDownload(document)
                ?.let { File(it) }
                ?.takeIf { it.exists() }
                ?.let { generationInfo.fileToUrl(it) }
                ?: document.url()
        }?.let { url ->
            builder.append(HtmlBuilder.image(url, "class=\"logo-img\""))
        }

        // The mail paragraph is written only when the model has a non-null text for it. It is
        // escaped because it is user data.
        Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)?.let { mail ->
            HtmlBuilder.appendWithAttributes(builder, escapeHtml(mail), "class=\"user-info\"", true)
        }
        HtmlBuilder.appendTitle(builder, "Order summary", true)
    }

    internal fun printProjectItems(builder: StringBuilder, recapView: ProjectRecapView) {
        // Only ACCESSORY items are kept. The cast throws ClassCastException if an item of that
        // type is not a ConfigurationViewPart.
        val parts: List<ConfigurationViewPart> = recapView.items.filter {
            it.type == ConfigurationViewType.ACCESSORY
        }.map { it as ConfigurationViewPart }

        builder.append("<br/>")
        // A quantity of 3 prints the capitalized label followed by " 3". A quantity of 1 or less
        // prints nothing here.
        if (recapView.quantity > 1) {
            builder.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY))
            builder.append(" ").append(recapView.quantity)
        }

        for (part: ConfigurationViewPart in parts) {
            builder.append("<br/>")
            // This cast assumes every accessory-typed part holds an Accessory and throws
            // otherwise.
            val accessory: Accessory = part.part as Accessory

            // A null or blank description adds no prefix, so the line is either "Desc / Name" or
            // just "Name".
            accessory.description()?.takeUnless { it.isBlank() }?.let { description ->
                builder.append(escapeHtml(description)).append(" / ")
            }

            builder.append(escapeHtml(accessory.name())).append("<br/>")

            val shades: MutableList<Shade> = part.configuration.shadesOnParent(accessory.idAsParent())
            for(shade: Shade in shades) {
                // Any non-null parent that is not a Zone throws on this cast.
                val zone: Zone? = shade.parentTarget() as Zone?
                if(zone?.overridable() == true) {
                    builder.append(escapeHtml(shade.name())).append("<br/>")
                }
            }

            // The price string is appended without escaping, so it is inserted as markup.
            builder.append(part.price(ConfigurationViewItem.Usage.HTML)).append("<br/>")
        }

        // Each call ends with a separator line and two breaks, which keeps consecutive project
        // blocks apart.
        HtmlBuilder.appendLineBreak(builder, true)
        builder.append("--------------------------------")
            .append("<br/>")
            .append("<br/>")
    }

    internal fun printProjectContent(
        builder: StringBuilder,
        generationInfo: RecapController.HtmlRecapGenerationInfo,
        mainCatalog: Catalog,
        recapViews: RecapViewsByProject,
        projectPhoto: File?,
        detailedInfo: StringBuilder
    ) {
        val htmlBr = "<br/>"
        // The summary is built in its own buffer so it can be wrapped as one "row" element below.
        val summary = StringBuilder().apply {
            append(htmlBr).append("Date: ")
                .append(DateFormatter.formatDate(Date())).append(htmlBr)
            val project: Project = recapViews.project()
            // The name shown is the first basic configuration's name, or the project's name when
            // there is none.
            val configuration: Configuration? = project.basicConfigurations().firstOrNull()
            append(escapeHtml(configuration?.name() ?: project.name())).append(htmlBr)
            val totals = RecapControllerImpl.totalsOf(recapViews.items())
            // Both values from totalsOf are passed through unchanged, together with the catalog
            // and generation info.
            append(RecapControllerImpl.priceSummary(mainCatalog, totals.first, totals.second, generationInfo))
        }.toString()
        // detailedInfo is only read, and its content is inserted as is, without escaping.
        val details = detailedInfo.toString()

        // The photo row appears only when a file is given, so the order is photo, then summary,
        // then details.
        if (projectPhoto != null) {
            HtmlBuilder.appendWithAttributes(
                builder,
                HtmlBuilder.image(generationInfo.fileToUrl(projectPhoto), "class=\"project-img\""),
                "class=\"row\"",
                true
            )
        }

        HtmlBuilder.appendWithAttributes(builder, summary, "class=\"row\"", true)
        HtmlBuilder.appendWithAttributes(builder, details, "class=\"row\"", true)
    }

    /**
     * Any value is accepted and rendered through toString(), so a null prints as the text "null".
     * The five markup-significant characters become entities, so "a<b" becomes "a&lt;b"; the
     * buffer starts at the input length and grows as entities lengthen it.
     */
    private fun escapeHtml(value: Any?): String {
        val text = value.toString()
        val out = StringBuilder(text.length)
        // Characters are mapped one by one, so text that is already escaped gets escaped again:
        // "&amp;" becomes "&amp;amp;".
        for (c in text) {
            when (c) {
                '&' -> out.append("&amp;")
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&#39;")
                else -> out.append(c)
            }
        }
        return out.toString()
    }
}
