package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import text.Pair
import java.math.BigDecimal

/**
 * A theme: a set of parts, given by its links, applied together on a container (the dressing of
 * a furniture for a [Theme], its assembly for an [AssemblyTheme]).
 */
abstract class BaseTheme<L : BaseThemeLink> protected constructor(
    private val id: Long,
    private val name: String,
    private val reference: String?,
    private val price: BigDecimal?,
    private val isDefault: Boolean,
    private val containerId: Long,
    private val position: Long,
) : PhotoableSingle {
    private val links: MutableList<L> = ArrayList()
    private var displayPrice: BigDecimal? = null
    private var photo: Photo? = null
    private var configuration: Configuration? = null

    /** Server id of the theme. */
    fun id(): Long = id

    /** Name of the theme. */
    fun name(): String = name

    /** Reference of the theme, or null when it has none. */
    fun reference(): String? = reference

    /** Family of the theme: the catalogue gives themes none, so always null. */
    fun family(): String? = null

    /** The price the back office gave the theme, or null when it gave none. */
    fun rawPrice(): BigDecimal? = price

    /** Price computed for display (from the theme's parts) when the theme has no price, or null. */
    fun displayPrice(): BigDecimal? = displayPrice

    /** Sets the price computed for display. */
    fun setDisplayPrice(price: BigDecimal?) {
        displayPrice = price
    }

    /** The theme's own price, else the price computed for display, else null. */
    fun price(): BigDecimal? = price ?: displayPrice

    /** Whether the theme is applied by default. */
    fun isDefault(): Boolean = isDefault

    /** Id of the container (dressing or assembly) of the theme. */
    fun containerId(): Long = containerId

    /** Position given by the back office. */
    fun position(): Long = position

    /** The links of the theme, in the order they were added. */
    fun links(): List<L> = links

    /** Adds links to the theme, after those already added. */
    fun addLinks(newLinks: kotlin.collections.Collection<L>) {
        links.addAll(newLinks)
    }

    /** The configuration the theme is linked to, or null. */
    fun configuration(): Configuration? = configuration

    /** Links the theme to the configuration that uses it. */
    fun linkTo(configuration: Configuration) {
        this.configuration = configuration
    }

    /** Type the theme's documents are filed under. */
    protected abstract fun fileableType(): String

    override fun getFileableInfo(): Pair<String, Long> = Pair(fileableType(), id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    override fun toString(): String = "${javaClass.simpleName}($id, $name)"
}
