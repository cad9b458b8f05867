/*
 * Function object that strips leading and trailing whitespace from a string.
 */
package app.toolkit.cache

object TrimString : (String) -> String {
    override fun invoke(value: String): String {
        return value.trim()
    }
}
