/*
 * Supplies a fixed opaque color int, parsed from its hex string on every call.
 */
package app.configurator.menu

import android.graphics.Color

internal object DefaultGrayColor : Function0<Int> {
    override fun invoke(): Int = Color.parseColor("#DCDCDC")
}
