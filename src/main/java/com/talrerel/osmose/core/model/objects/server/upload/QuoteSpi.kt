package com.talrerel.osmose.core.model.objects.server.upload

import app.download.DownloadCache
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File

/**
 * A quote for the SPI service: the session, the customer of the sender form, and each project
 * with its photo and its configurations in full.
 */
class QuoteSpi private constructor(private val map: Map<String, Any?>) {

    /** The quote as plain maps and lists, ready to be sent as JSON. */
    fun toSimpleMap(): Map<String, Any?> = map

    companion object {
        /** The quote of [data], for the customer of [formData], its photos turned to text by [imageToBase64]. */
        @JvmStatic
        fun fullConfiguration(
            data: List<ProjectRecapView>,
            formData: SenderFormResult,
            sessionToken: String,
            imageToBase64: (File) -> String,
        ): QuoteSpi {
            val customer = linkedMapOf<String, Any?>()
            for (field in SenderFormField.values()) {
                (formData.stringValueOf(field) ?: formData.numericValueOf(field)?.toPlainString())?.let {
                    customer[field.name.lowercase()] = it
                }
            }
            val projects = data.groupBy { it.project() }.map { (project, views) ->
                linkedMapOf(
                    "name" to project.name(),
                    "image" to DownloadCache.existingFile(project.photo())?.let(imageToBase64),
                    "products" to views.map(QuoteEcolix::fullLine),
                )
            }
            return QuoteSpi(linkedMapOf("token" to sessionToken, "customer" to customer, "projects" to projects))
        }
    }
}
