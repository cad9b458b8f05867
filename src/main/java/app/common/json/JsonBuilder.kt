package app.common.json

import app.common.callbacks.BiCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes a JSON object, member by member: [start] one, [put] values and [putArray] lists into it,
 * then [end] gives its text.
 */
class JsonBuilder private constructor(private val json: JSONObject) {

    /** Sets the member [key] to [value] (a text, number, boolean or null). */
    fun put(key: String, value: Any?): JsonBuilder = apply { json.put(key, value ?: JSONObject.NULL) }

    /** Sets the member [key] to an array of one object per item of [items], each written by [writer]. */
    fun <T> putArray(key: String, items: Collection<T>, writer: BiCallback<JsonBuilder, T>): JsonBuilder = apply {
        val array = JSONArray()
        for (item in items) {
            val element = JsonBuilder(JSONObject())
            writer.call(element, item)
            array.put(element.json)
        }
        json.put(key, array)
    }

    /** The text of the object written. */
    fun end(): String = json.toString()

    companion object {
        /** Starts an empty object. */
        @JvmStatic
        fun start(): JsonBuilder = JsonBuilder(JSONObject())
    }
}
