package com.talrerel.osmose.core.controller.api

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * How one endpoint of the server is fetched: the calls that bring its content, whether they may
 * go through the HTTP cache and whether only the changes since the last refresh are asked for.
 *
 * @property endpoint the endpoint fetched
 * @property cacheEnabled whether the calls may be answered from the HTTP cache, for the endpoints
 * that allow it
 * @param serverDiff whether the server is asked for the changes since the last refresh rather
 * than for every object
 * @param urlParameters the query parameters of the GET calls
 */
class ApiInfo(
    val endpoint: APIEndpoint,
    val cacheEnabled: Boolean,
    private val serverDiff: Boolean,
    private val urlParameters: Map<String, Any>,
) {

    /** The APIs that hold the endpoint's content. */
    val apiTypes: List<ApiType> = listOf(ApiType.TALREREL)

    /** The name of the endpoint, as the download steps are named. */
    val name: String
        get() = endpoint.name

    /** The path of the endpoint on the server, as the logs show it. */
    val apiName: String
        get() = endpoint.path

    /** Whether the endpoint is fetched as the changes since its last refresh. */
    fun hasServerDiff(): Boolean = serverDiff

    /**
     * The call that reaches the endpoint on the catalogue server: a POST for the download-complete
     * event (at `api/security/complete`) and for the quote connector, a GET otherwise.
     */
    fun directCall(): ApiCall? = when (endpoint) {
        APIEndpoint.SECURITY -> postCall("${endpoint.path}/complete")
        APIEndpoint.QUOTE_CONNECTOR -> postCall(endpoint.path)
        else -> ApiCall(ApiType.TALREREL, ApiCallMode.GET, endpoint.path, null, emptyMap(), null, HashMap(urlParameters))
    }

    /** The calls that bring the endpoint's content from [type]. */
    fun callsOf(type: ApiType): List<ApiCall> = when (type) {
        ApiType.TALREREL -> listOfNotNull(directCall())
    }

    private fun postCall(url: String) = ApiCall(ApiType.TALREREL, ApiCallMode.POST, url, null, emptyMap(), null, null)

    override fun toString(): String = "ApiInfo($name, cacheEnabled=$cacheEnabled, serverDiff=$serverDiff)"
}
