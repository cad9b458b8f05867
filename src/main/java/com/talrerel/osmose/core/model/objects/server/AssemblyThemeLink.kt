package com.talrerel.osmose.core.model.objects.server

/**
 * A link of an [AssemblyTheme]: the accessory ([itemId]) the theme puts on an assembly location
 * ([targetId]). The parameters follow the columns the cache reads links with.
 */
class AssemblyThemeLink(
    id: Long,
    themeId: Long,
    itemId: Long,
    targetId: Long,
    autoApplyEverywhere: Boolean,
    key: String,
    name: String?,
) : BaseThemeLink(id, themeId, itemId, targetId, autoApplyEverywhere, key, name)
