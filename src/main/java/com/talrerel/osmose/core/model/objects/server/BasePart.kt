package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import text.Pair
import java.math.BigDecimal

/**
 * A part a configuration can display: an [Accessory] or a [Shade]. A part is read for one place
 * of a configuration, its [relationship], and linked to the configuration that uses it.
 */
abstract class BasePart<T : BasePart<T>> protected constructor(
    private val id: Long,
    private val name: String,
    private val reference: String,
    private val internalReference: String,
    private val price: BigDecimal?,
    private val description: String?,
    private val family: String?,
    private val position: Long,
    private val relationship: PartInstance,
) : PhotoableSingle, FurniturePart {
    private var configuration: Configuration? = null
    private var photo: Photo? = null

    /** Server id of the part. */
    override fun id(): Long = id

    /** Name of the part. */
    override fun name(): String = name

    /** Reference of the part, as shown to the user. */
    override fun reference(): String = reference

    /** Reference of the part as the back office gives it, which configurations name parts by. */
    fun rawReference(): String = reference

    /** Internal reference of the part. */
    fun internalReference(): String = internalReference

    /** Price of the part, without the catalogue coefficient, or null when it has none. */
    fun price(): BigDecimal? = price

    /** Whether the part has a price other than zero. */
    fun hasPrice(): Boolean = price != null && price.signum() != 0

    /** Description of the part, or null. */
    fun description(): String? = description

    /** Family of the part, or null. */
    override fun family(): String? = family

    /** Position given by the back office. */
    fun position(): Long = position

    /** Where the part sits in its configuration. */
    fun relationship(): PartInstance = relationship

    /** The configuration the part is linked to; throws when it is linked to none. */
    fun configuration(): Configuration =
        checkNotNull(configuration) { "${javaClass.simpleName} $id is not linked to a configuration" }

    /** Links the part to the configuration that uses it. */
    fun linkTo(configuration: Configuration) {
        this.configuration = configuration
    }

    /** Kind of the part: [ModelType.accessory] or [ModelType.shade]. */
    abstract override fun partType(): ModelType

    /**
     * A copy of the part put at [relationship]. The copy keeps the server data of the part (and
     * its photo) but none of its runtime info: it is linked to no configuration.
     */
    abstract fun copyWithoutRuntimeInfo(relationship: PartInstance): T

    /**
     * Takes the runtime info of [other], typically the part this one replaces: the configuration
     * it is linked to.
     */
    open fun copyRuntimeInfo(other: T) {
        configuration = other.configuration
    }

    /** Type the part's documents are filed under, for example "shade". */
    protected abstract fun fileableType(): String

    override fun getFileableInfo(): Pair<String, Long> = Pair(fileableType(), id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    override fun toString(): String = "${javaClass.simpleName}($id, $name)"
}
