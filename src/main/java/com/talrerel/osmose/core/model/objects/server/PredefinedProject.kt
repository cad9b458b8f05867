package com.talrerel.osmose.core.model.objects.server

/**
 * A predefined project of the catalogue: a furniture shown as a ready-made project, known by its
 * id and reference. It is built from a [PredefinedProjectTempData].
 */
class PredefinedProject(data: PredefinedProjectTempData) {
    private val id: Long = data.id
    private val reference: String = data.reference

    /** Id of the project. */
    fun id(): Long = id

    /** Reference of the project. */
    fun reference(): String = reference

    /**
     * The values of one predefined project row.
     */
    class PredefinedProjectTempData {
        var id: Long = 0L
        var reference: String = ""
    }
}
