package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A collection of furniture, as the collections table stores it. The parameters follow the
 * columns of that table.
 */
class Collection(
    private val id: Long,
    private val catalogId: Long,
    private val name: String,
    private val reference: String,
    private val observation: String?,
    private val technicalInformation: String?,
    private val technicalDescription: String?,
    private val style: String?,
    private val providerId: Long?,
    private val providerName: String?,
    private val designerName: String?,
    private val congres: String?,
    private val active: Boolean,
    private val webSending: Boolean,
) : Serializable {
    /** Server id of the collection. */
    fun id(): Long = id

    /** Id of the catalogue the collection belongs to. */
    fun catalogId(): Long = catalogId

    /** Name, in the catalogue's language; empty when unnamed. */
    fun name(): String = name

    /** Reference; empty when unset. */
    fun reference(): String = reference

    /** Observations, or null. */
    fun observation(): String? = observation

    /** Technical information, in the catalogue's language, or null. */
    fun technicalInformation(): String? = technicalInformation

    /** Technical description, or null. */
    fun technicalDescription(): String? = technicalDescription

    /** Style, or null. */
    fun style(): String? = style

    /** Id of the provider, or null. */
    fun providerId(): Long? = providerId

    /** Name of the provider, or null. */
    fun providerName(): String? = providerName

    /** Name of the designer, or null. */
    fun designerName(): String? = designerName

    /** Congres, or null. */
    fun congres(): String? = congres

    /** Whether the collection is active. */
    fun isActive(): Boolean = active

    /** Whether the collection is sent to the web. */
    fun isWebSending(): Boolean = webSending
}
