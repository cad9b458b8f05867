package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Theme
import java.io.Serializable

/**
 * One entry of the part chooser, in the section [sectionNumber]: a part (accessory or shade), a
 * theme, the "none" entry that empties a location, or the header naming a section or a shade
 * category. Items order by section, then type, then name.
 */
class PartChooserItem private constructor(
    private val sectionNumber: Int,
    private val type: PartChooserItemType,
    private val part: BasePart<*>?,
    private val theme: Theme?,
    private val name: String?,
) : Serializable, Comparable<PartChooserItem> {

    /** The kinds of chooser entries. */
    enum class PartChooserItemType { PART_ITEM, THEME_ITEM, EMPTY_ITEM, HEADER_ITEM }

    private var sectionHeader: PartChooserItem? = null
    private var photo: Photo? = null

    /** The "none" entry of section [sectionNumber]: choosing it empties the location. */
    constructor(sectionNumber: Int) : this(sectionNumber, PartChooserItemType.EMPTY_ITEM, null, null, null)

    /** The header of section (or shade category) [sectionNumber], named [name]. */
    constructor(sectionNumber: Int, name: String?) : this(sectionNumber, PartChooserItemType.HEADER_ITEM, null, null, name)

    /** The entry of [part] in section [sectionNumber]. */
    constructor(sectionNumber: Int, part: BasePart<*>) : this(sectionNumber, PartChooserItemType.PART_ITEM, part, null, part.name())

    /** The entry of [theme] in section [sectionNumber]. */
    constructor(sectionNumber: Int, theme: Theme) : this(sectionNumber, PartChooserItemType.THEME_ITEM, null, theme, theme.name())

    /** Number of the section the item belongs to. */
    fun sectionNumber(): Int = sectionNumber

    /** Kind of the entry. */
    fun type(): PartChooserItemType = type

    /** The part of a [PartChooserItemType.PART_ITEM]; throws for other kinds. */
    fun part(): BasePart<*> = checkNotNull(part) { "Chooser item of type $type has no part" }

    /** The theme of a [PartChooserItemType.THEME_ITEM]; throws for other kinds. */
    fun theme(): Theme = checkNotNull(theme) { "Chooser item of type $type has no theme" }

    /** The name shown: the part's, the theme's or the header's; null for the "none" entry. */
    fun name(): String? = name

    /** The header the item is listed under, or null. */
    fun sectionHeader(): PartChooserItem? = sectionHeader

    /** Lists the item under [header]. */
    fun setSectionHeader(header: PartChooserItem?) {
        sectionHeader = header
    }

    /** The photo shown for a header: the part selected in its section. */
    fun photo(): Photo? = photo

    /** Sets the photo shown for a header. */
    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    private fun id(): Long? = part?.id() ?: theme?.id()

    override fun equals(other: Any?): Boolean =
        other is PartChooserItem && other.sectionNumber == sectionNumber && other.type == type &&
            other.id() == id() && other.part?.javaClass == part?.javaClass && other.name == name

    override fun hashCode(): Int = ((sectionNumber * 31 + type.hashCode()) * 31 + (id()?.hashCode() ?: 0)) * 31 + (name?.hashCode() ?: 0)

    override fun compareTo(other: PartChooserItem): Int =
        compareValuesBy(this, other, { it.sectionNumber }, { it.type }, { it.name }, { it.id() })

    override fun toString(): String = "PartChooserItem($sectionNumber, $type, $name)"
}
