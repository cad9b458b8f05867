/*
 * Holds a mutable, process-wide default text that any caller can reassign.
 */
package app.toolkit.cache

object Defaults {
    var defaultText = ""
}
