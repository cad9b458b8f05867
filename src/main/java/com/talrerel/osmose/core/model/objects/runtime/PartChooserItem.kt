package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.server.BaseTheme

/**
 * An item of a part chooser, in the chooser's section [section]: a part (an accessory or a shade)
 * or a theme.
 */
class PartChooserItem private constructor(
    /** The number of the chooser's section that shows the item. */
    val section: Int,
    private val part: FurniturePart?,
    private val theme: BaseTheme<*>?,
) {
    /** An item of the part [part], in section [section]. */
    constructor(section: Int, part: FurniturePart) : this(section, part, null)

    /** An item of the theme [theme], in section [section]. */
    constructor(section: Int, theme: BaseTheme<*>) : this(section, null, theme)

    /** The kinds of items. */
    enum class PartChooserItemType {
        /** A part: [part] gives it. */
        PART_ITEM,

        /** A theme: [theme] gives it. */
        THEME_ITEM,
    }

    /** The kind of the item. */
    fun type(): PartChooserItemType = if (part != null) PartChooserItemType.PART_ITEM else PartChooserItemType.THEME_ITEM

    /** The part of a [PartChooserItemType.PART_ITEM]; throws for a theme. */
    fun part(): FurniturePart = checkNotNull(part) { "$this is a theme" }

    /** The theme of a [PartChooserItemType.THEME_ITEM]; throws for a part. */
    fun theme(): BaseTheme<*> = checkNotNull(theme) { "$this is a part" }

    override fun toString(): String = "PartChooserItem($section, ${part ?: theme})"
}
