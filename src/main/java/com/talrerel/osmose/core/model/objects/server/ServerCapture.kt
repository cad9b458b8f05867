package com.talrerel.osmose.core.model.objects.server

/**
 * A room picture the back office provides, with the camera it was taken with: the 3D scene is
 * placed on it. It is built from a [ServerCaptureTempData] that the cache fills row by row.
 */
class ServerCapture(data: ServerCaptureTempData) : CategoryChild {
    private val id: Long = data.id
    private val name: String = data.name
    private val description: String = data.description
    private val catalog: Catalog? = data.catalog
    private val focalLength: Double = data.focalLength
    private val sensorHeight: Double = data.sensorHeight
    private val positionX: Double = data.positionX
    private val positionY: Double = data.positionY
    private val positionZ: Double = data.positionZ
    private val rotationW: Double = data.rotationW
    private val rotationX: Double = data.rotationX
    private val rotationY: Double = data.rotationY
    private val rotationZ: Double = data.rotationZ
    private val position: Long = data.position
    private val parent: Category? = data.parent

    /** Server id of the capture. */
    fun id(): Long = id

    /** Name of the capture. */
    fun name(): String = name

    /** Description of the capture. */
    fun description(): String = description

    /** Catalogue of the capture, or null when it is not loaded. */
    fun catalog(): Catalog? = catalog

    /** Focal length of the camera. */
    fun focalLength(): Double = focalLength

    /** Sensor height of the camera. */
    fun sensorHeight(): Double = sensorHeight

    /** Camera position, x. */
    fun positionX(): Double = positionX

    /** Camera position, y. */
    fun positionY(): Double = positionY

    /** Camera position, z. */
    fun positionZ(): Double = positionZ

    /** Camera rotation quaternion, w. */
    fun rotationW(): Double = rotationW

    /** Camera rotation quaternion, x. */
    fun rotationX(): Double = rotationX

    /** Camera rotation quaternion, y. */
    fun rotationY(): Double = rotationY

    /** Camera rotation quaternion, z. */
    fun rotationZ(): Double = rotationZ

    /** Position given by the back office. */
    fun position(): Long = position

    /** Category the capture was listed under, or null. */
    fun parent(): Category? = parent

    override fun toString(): String = "ServerCapture($id, $name)"

    /**
     * The values of one capture row. One instance may be reused for several rows: [ServerCapture]
     * copies what it needs.
     */
    class ServerCaptureTempData {
        var id: Long = 0L
        var name: String = ""
        var description: String = ""
        var catalog: Catalog? = null
        var focalLength: Double = 0.0
        var sensorHeight: Double = 0.0
        var positionX: Double = 0.0
        var positionY: Double = 0.0
        var positionZ: Double = 0.0
        var rotationW: Double = 1.0
        var rotationX: Double = 0.0
        var rotationY: Double = 0.0
        var rotationZ: Double = 0.0
        var position: Long = 0L
        var parent: Category? = null
    }
}
