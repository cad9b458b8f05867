package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import text.Pair

/**
 * A place of a structure or accessory that takes a part: an [AssemblyLocation] takes an
 * accessory, a [Zone] takes a shade. Targets order by position, then by id.
 */
abstract class BaseTarget protected constructor(
    private val id: Long,
    private val name: String,
    private val position: Long,
    private val autoApplyEverywhere: Boolean,
    private val overridable: Boolean,
    private val configKeys: Set<String>,
) : Comparable<BaseTarget>, PhotoableSingle {
    private var photo: Photo? = null

    /** Server id of the target. */
    fun id(): Long = id

    /** Position given by the back office. */
    fun position(): Long = position

    /**
     * Name of the target as shown to the user; the target has one name whatever the
     * [configuration] and the [accessory] holding it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun name(configuration: Configuration, accessory: Accessory?): String = name

    /**
     * Text guiding the user's choice for this target, or null: the back office gives the targets
     * no guidance, whatever the [configuration] and the [accessory] holding them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun guidance(configuration: Configuration, accessory: Accessory?): String? = null

    /**
     * Whether a part put on this target goes on every target of the configuration that shares it
     * (same id, or a configuration key in common).
     */
    fun autoApplyEverywhere(): Boolean = autoApplyEverywhere

    /** Whether the user may change the part put on this target. */
    fun overridable(): Boolean = overridable

    /**
     * The configuration keys the target answers to: a theme link with one of these keys puts its
     * part here. The keys are the target's own, whatever the [configuration] and the
     * [rootAccessory] holding it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun configTargets(configuration: Configuration, rootAccessory: Accessory?): Set<String> = configKeys

    /** Whether the target answers to one of [keys]: one of its configuration keys. */
    open fun answersTo(vararg keys: String): Boolean = keys.any { it in configKeys }

    /** Type the target's documents are filed under. */
    protected abstract fun fileableType(): String

    override fun getFileableInfo(): Pair<String, Long> = Pair(fileableType(), id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    override fun compareTo(other: BaseTarget): Int {
        val byPosition = position.compareTo(other.position)
        return if (byPosition != 0) byPosition else id.compareTo(other.id)
    }

    override fun toString(): String = "${javaClass.simpleName}($id, $name)"
}
