package com.talrerel.osmose.core.model.objects.server

import java.math.BigDecimal

/**
 * An assembly theme: the accessories a furniture's assembly gets together. It is built from an
 * [AssemblyThemeTempData] that the cache fills row by row.
 */
class AssemblyTheme(data: AssemblyThemeTempData) : BaseTheme<AssemblyThemeLink>(
    data.id,
    data.name,
    null,
    data.price,
    data.isDefault,
    data.containerId,
    data.position,
) {
    override fun fileableType(): String = "assembly_theme"

    /**
     * The values of one assembly theme row. One instance may be reused: [AssemblyTheme] copies
     * what it needs.
     */
    class AssemblyThemeTempData {
        var id: Long = 0L
        var name: String = ""
        var price: BigDecimal? = null
        var isDefault: Boolean = false
        var containerId: Long = 0L
        var position: Long = 0L
    }
}
