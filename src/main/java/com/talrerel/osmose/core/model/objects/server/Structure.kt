package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import java.math.BigDecimal

/**
 * The structure of a furniture (or a room): the body the accessories and shades are put on. It
 * is built from a [StructureTempData] that the cache fills row by row.
 */
class Structure(data: StructureTempData) : Modifiable {
    private val id: Long = data.id
    private val name: String = data.name
    private val price: Double = data.price
    private val catalogId: Int = data.catalogId
    private val reference: String = data.reference
    private val surface: Double = data.surface
    private val shadeOpacityStyle: ShadeOpacityStyle = data.shadeOpacityStyle
    private val shadeRotationStyle: ShadeRotationStyle = data.shadeRotationStyle
    private val isRoom: Boolean = data.isRoom
    private val support: Support = data.support
    private val transformations: Int = data.transformations
    private val isShelf: Boolean = data.isShelf
    private val needsShelf: Boolean = data.needsShelf
    private val targets = ModifiableTargets()

    @Volatile
    private var constructionDataReady = false

    /** Server id of the structure. */
    fun id(): Long = id

    /** Name of the structure. */
    fun name(): String = name

    /** Price of the structure. */
    fun price(): Double = price

    /** Id of the catalogue of the structure. */
    fun catalogId(): Int = catalogId

    /** Reference of the structure. */
    fun reference(): String = reference

    /** Surface its shades cover. */
    override fun surface(): BigDecimal = BigDecimal.valueOf(surface)

    /** The parts put on the structure name the configuration itself as their parent: -1. */
    override fun idAsParent(): Long = ID_AS_PARENT

    /** The structure is the root of its configuration: level 0. */
    override fun level(): Long = 0L

    /** The structure sits on no location. */
    override fun parentLocation(): AssemblyLocation? = null

    override fun <T : BaseTarget> targets(type: ModifiableType): Map<Long, T> = targets.of(type)

    /** Sets the targets of kind [type] the structure offers, as its construction data gives them. */
    fun setTargets(type: ModifiableType, targets: kotlin.collections.Collection<BaseTarget>) {
        this.targets.set(type, targets)
    }

    /** Whether its shades are opaque. */
    fun shadeOpacityStyle(): ShadeOpacityStyle = shadeOpacityStyle

    /** Whether its shades are rotated. */
    fun shadeRotationStyle(): ShadeRotationStyle = shadeRotationStyle

    /** Whether the structure is a room. */
    fun isRoom(): Boolean = isRoom

    /** What the structure stands on. */
    fun support(): Support = support

    /** Transformations the user may apply, as the back office's bit flags. */
    fun transformations(): Int = transformations

    /** Whether the structure is a shelf. */
    fun isShelf(): Boolean = isShelf

    /** Whether the structure must be put on a shelf. */
    fun needsShelf(): Boolean = needsShelf

    /** Marks the construction data (elements and fields) of the structure as loaded. */
    fun setConstructionDataReady() {
        constructionDataReady = true
    }

    /** Whether the construction data of the structure is loaded. */
    fun isConstructionDataReady(): Boolean = constructionDataReady

    override fun toString(): String = "Structure($id, $name)"

    /**
     * What a structure stands on, with the flag the cache stores for it.
     */
    enum class Support(private val dbFlag: Int) {
        /** Stands on the floor. */
        FLOOR(0),

        /** Hangs on a wall. */
        WALL(1),

        /** Hangs from the ceiling. */
        CEILING(2);

        /** The flag the cache stores for this support. */
        fun dbFlag(): Int = dbFlag
    }

    /**
     * The values of one structure row. One instance may be reused for several rows: [Structure]
     * copies what it needs.
     */
    class StructureTempData {
        var id: Long = 0L
        var name: String = ""
        var price: Double = 0.0
        var catalogId: Int = 0
        var reference: String = ""
        var surface: Double = 0.0
        var shadeOpacityStyle: ShadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED
        var shadeRotationStyle: ShadeRotationStyle = ShadeRotationStyle.DEACTIVATED
        var isRoom: Boolean = false
        var support: Support = Support.FLOOR
        var transformations: Int = 0
        var isShelf: Boolean = false
        var needsShelf: Boolean = false
    }

    companion object {
        /** Parent id of the parts put on the structure. */
        const val ID_AS_PARENT: Long = -1L

        /** The support stored as [flag]; an unknown flag gives [Support.FLOOR]. */
        @JvmStatic
        fun supportFromDBFlag(flag: Int): Support =
            Support.values().firstOrNull { it.dbFlag() == flag } ?: Support.FLOOR
    }

    /**
     * The structure's 3D documents: the files the cache holds for it whose type is "model" (a
     * model to load) or "param" (a parametric model's description).
     */
    fun models(): List<Document> =
        app.datalayer.cache.DataLayers.documents().documentsOf(listOf("model", "param"), listOf(id))
            .filter { it.fileableType() == "structure" }
}
