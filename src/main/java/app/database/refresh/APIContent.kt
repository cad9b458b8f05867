package app.database.refresh

import java.io.Serializable

/**
 * One item of a server response, as its parsed JSON object, with typed readers of its values.
 *
 * JSON numbers may come parsed as doubles, so the number readers convert whatever number they
 * find; a number written as text is read too. Missing keys and JSON nulls read as null.
 *
 * @param content the JSON object
 * @param isRoot true for an item as the server sent it, false for a part of one: its
 * translations, or the translations of one language
 */
class APIContent(private val content: Map<String, Any>, val isRoot: Boolean) : Serializable {

    /**
     * The translations of the item, by language: the "translations" object of a root item, or
     * this whole content for a part of one.
     */
    val translations: Map<String, Any>
        get() = if (isRoot) contentForLanguage("translations") else content

    /**
     * The raw value of [key], or null if it is missing.
     */
    operator fun get(key: String): Any? = content[key]

    /**
     * The JSON object under [language], or an empty map if there is none.
     */
    fun contentForLanguage(language: String): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        return content[language] as? Map<String, Any> ?: emptyMap()
    }

    /**
     * The value of [key] as a long, or null if it is missing or not a number.
     */
    fun getLong(key: String): Long? = when (val value = content[key]) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull()
        else -> null
    }

    /**
     * The value of [key] as a double, or null if it is missing or not a number.
     */
    fun getDouble(key: String): Double? = when (val value = content[key]) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }

    /**
     * The value of [key] as text, or null if it is missing.
     */
    fun getStringOrNull(key: String): String? = content[key]?.toString()

    /**
     * The value of [key] as text, or [default] if it is missing.
     */
    fun getString(key: String, default: String): String = getStringOrNull(key) ?: default

    /**
     * The value of [key] as text, or "" if it is missing.
     */
    fun getStringOrEmpty(key: String): String = getStringOrNull(key).orEmpty()

    /**
     * The value of [key] as a boolean, or null if it is missing. A number is true unless it is 0,
     * and a text is true if it reads "true" in any case.
     */
    fun getBoolean(key: String): Boolean? = when (val value = content[key]) {
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is String -> value.equals("true", ignoreCase = true)
        else -> null
    }

    /**
     * The value of [key] as a boolean, or [default] if it is missing.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = getBoolean(key) ?: default
}
