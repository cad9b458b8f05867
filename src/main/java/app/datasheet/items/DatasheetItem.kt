package app.datasheet.items

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs

/**
 * One section of a furniture's datasheet: its [tab] and its [index] in the datasheet's order.
 * Two items of the same tab and index are equal, so a shown section can be found again.
 */
data class DatasheetItem(
    /** What the section shows. */
    val tab: FurnitureDescTabs,
    /** Its place in the datasheet, from 0. */
    val index: Int,
)
