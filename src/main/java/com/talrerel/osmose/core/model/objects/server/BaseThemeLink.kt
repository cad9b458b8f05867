package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A link of a theme: the part ([itemId]) the theme puts on a target ([targetId]), or on every
 * target tagged with [key] when [autoApplyEverywhere] is set.
 */
abstract class BaseThemeLink protected constructor(
    private val id: Long,
    private val themeId: Long,
    private val itemId: Long,
    private val targetId: Long,
    private val autoApplyEverywhere: Boolean,
    /** Configuration key of the targets the link applies to. */
    val key: String,
    /** Name of the link, or null. */
    val name: String?,
) : Serializable {
    /** Server id of the link. */
    fun id(): Long = id

    /** Id of the theme the link belongs to. */
    fun themeId(): Long = themeId

    /** Id of the part the link puts. */
    fun itemId(): Long = itemId

    /** Id of the target the link puts the part on. */
    fun targetId(): Long = targetId

    /** Whether the link applies to every target tagged with [key]. */
    fun autoApplyEverywhere(): Boolean = autoApplyEverywhere

    override fun toString(): String = "${javaClass.simpleName}($id: $itemId on $targetId)"
}
