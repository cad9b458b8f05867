/** Stand-in for the 3D engine's label helper RxLabels: joins label parts. */
package lib.text.format.strings

/** Label helpers. */
object RxLabels {
    /** The parts, joined. */
    @JvmStatic
    fun a(vararg parts: Any?): String = parts.joinToString("")
}
