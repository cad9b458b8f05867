package com.talrerel.osmose.core.model.objects.server

/**
 * A link of a dressing [Theme]: the shade ([itemId]) the theme puts on a zone ([targetId]).
 */
class ThemeLink(
    id: Long,
    themeId: Long,
    itemId: Long,
    targetId: Long,
    autoApplyEverywhere: Boolean,
    key: String,
    name: String?,
) : BaseThemeLink(id, themeId, itemId, targetId, autoApplyEverywhere, key, name)
