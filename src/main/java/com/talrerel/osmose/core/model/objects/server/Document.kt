package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A file the back office attaches to an object (photo, 3D model, texture, font...). The object is
 * named by its fileable type and id, for example a "shade" with id 12.
 */
class Document(
    private val dbId: Long,
    private val serverId: Long,
    private val url: String?,
    private val fileType: String,
    private val fileableType: String,
    private val fileableId: Long,
    private val category: String?,
    private val directory: String?,
    private val size: Long,
    private val modifiedDate: Long,
) : Serializable {
    /** Id of the document's row in the cache. */
    fun dbId(): Long = dbId

    /** Id of the document on the server. */
    fun serverId(): Long = serverId

    /** Where the file is downloaded from, or null when the document has no file. */
    fun url(): String? = url

    /** Kind of file, for example "model", "texture" or "ttf". */
    fun fileType(): String = fileType

    /** Type of the object the document belongs to, for example "shade". */
    fun fileableType(): String = fileableType

    /** Id of the object the document belongs to. */
    fun fileableId(): Long = fileableId

    /** Category the back office filed the document under, for example "catalog". */
    fun category(): String? = category

    /** Sub-folder of the cache the file is kept in, or null for the cache root. */
    fun directory(): String? = directory

    /** Size of the file, in bytes. */
    fun size(): Long = size

    /** Last change of the file on the server, in seconds since 1970-01-01 UTC. */
    fun modifiedDate(): Long = modifiedDate

    override fun toString(): String = "Document($serverId, $fileType of $fileableType $fileableId)"
}
