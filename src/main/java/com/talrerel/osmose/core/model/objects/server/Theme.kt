package com.talrerel.osmose.core.model.objects.server

import java.math.BigDecimal

/**
 * A dressing theme: the shades a furniture's dressing gets together. It is built from a
 * [ThemeTempData] that the cache fills row by row.
 */
class Theme(data: ThemeTempData) : BaseTheme<ThemeLink>(
    data.id,
    data.name,
    data.reference,
    data.price?.let { BigDecimal.valueOf(it) },
    data.isDefault,
    data.containerId,
    data.position,
) {
    private val configChoice: String? = data.configChoice

    /** Configuration choice (config key) the theme answers to, or null. */
    fun configChoice(): String? = configChoice

    override fun fileableType(): String = "theme"

    /**
     * The values of one theme row. One instance may be reused for several rows: [Theme] copies
     * what it needs.
     */
    class ThemeTempData {
        var id: Long = 0L
        var name: String = ""
        var reference: String = ""
        var price: Double? = null
        var isDefault: Boolean = false
        var containerId: Long = 0L
        var position: Long = 0L
        var configChoice: String? = null
    }
}
