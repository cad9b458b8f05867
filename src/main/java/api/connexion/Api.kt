/*
 * Builds RxJava streams that fetch server content through ApiService instances obtained from
 * APIConnexion, and wraps each response map in APIContent. objectsInternal walks each ApiType of
 * an ApiInfo, picks the cached or the direct service, and pairs each ApiCall with a Flowable
 * shaped by its call mode. basicConverter then maps each element, moves the subscription to the io
 * scheduler and adds logging. The other entry points fetch diffs, ids to remove and the server
 * time, or post a quote or a download-complete event; HTTP failures become exceptions through the
 * private mapper objects at the end.
 */
package api.connexion

import android.content.Context
import com.talrerel.osmose.android.TalrerelApplication
import app.collections.IoUtils
import app.configurator.launch.ListTransformers
import app.configurator.launch.LogTransformer
import app.error.CodedException
import app.error.SimpleException
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.core.controller.api.ApiInfo
import cache.download.CacheDownloader
import app.database.refresh.APIContent
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.APIHeader
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import text.Pair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Api {
    /**
     * Formats the current time in GMT as the year, month and day digits, a literal T, then the
     * hour, minute and second digits and a literal Z; it is only used for the TIMESTAMP_UNIX_GMT
     * header.
     */
    private val GMT_TIMESTAMP: DateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("GMT") }

    /**
     * Returns one pair per call, in the order of apiTypes and then of each type's calls; passing
     * false means callsOf(type) supplies the calls.
     */
    fun objects(context: Context, apiInfo: ApiInfo): List<Pair<ApiCall, Flowable<APIContent>>> = objectsInternal(context, apiInfo, false)

    private fun objectsInternal(context: Context, apiInfo: ApiInfo, onlyDirectCalls: Boolean): List<Pair<ApiCall, Flowable<APIContent>>> {
        val flowables: MutableList<Pair<ApiCall, Flowable<APIContent>>> = ArrayList()
        val directApi = APIConnexion.api(APIConnexion.APIMode.DIRECT)
        val cachedApi = APIConnexion.api(APIConnexion.APIMode.CACHED)
        for (type in apiInfo.apiTypes) {
            // In direct-only mode, each type gets the same single directCall wrapped in a list,
            // and requireNotNull throws IllegalArgumentException if there is none.
            val calls = if (onlyDirectCalls) requireNotNull(apiInfo.directCall()) { "Cannot make a direct call for $apiInfo" }.run { IoUtils.listOf(this) } else apiInfo.callsOf(type)
            // Non-Talrerel APIs and cache-compatible endpoints go through the cached API
            val api = if (apiInfo.cacheEnabled && apiInfo.endpoint.isCachedJsonCompatible || type != ApiType.TALREREL) cachedApi else directApi
            // The VERSION endpoint skips the call-mode handling. The flag passed is negated, so an
            // enabled FULL_DOWNLOAD setting sends false, and continue skips the generic loop for
            // this type.
            if (apiInfo.endpoint === APIEndpoint.VERSION) {
                for (call in calls) {
                    val responseFlowable = api.flatMapPublisher {
                        it.version(call.url, !LocalSettings.isEnabled(context, "FULL_DOWNLOAD"), TalrerelApplication.getAppId())
                    }
                    flowables.add(Pair(call, basicConverter(apiInfo, responseFlowable)))
                }
                continue
            }
            // Decides whether the response is streamed through OptimizedListTransformer as a list,
            // or fetched as a single map.
            val isList = type.isList(apiInfo.endpoint)
            callLoop@ for (call in calls) {
                val responseFlowable: Flowable<Map<String, Any>>
                when (call.mode) {
                    // FAKE calls still get a pair, so callers see one entry per call, but its
                    // empty Flowable completes without content.
                    ApiCallMode.FAKE -> {
                        flowables.add(Pair(call, Flowable.empty<APIContent>()))
                        continue@callLoop
                    }
                    ApiCallMode.GET -> responseFlowable = if (isList) {
                        api.flatMapPublisher { it.objects(call.url, call.urlParameters) }
                                .compose(ListTransformers.OptimizedListTransformer())
                    } else {
                        api.flatMapPublisher { it.`object`(call.url, call.urlParameters) }
                    }
                    ApiCallMode.POST -> {
                        // Header values are enum markers resolved here. The timestamp is taken
                        // when the Flowable is built, not when it is subscribed. Any other marker
                        // throws at once and aborts building the whole list.
                        val headers = HashMap<String, String>()
                        for ((key, value) in call.headers) {
                            when (value) {
                                APIHeader.APPLICATION_JSON -> headers[key] = "application/json"
                                APIHeader.TIMESTAMP_UNIX_GMT -> headers[key] = GMT_TIMESTAMP.format(System.currentTimeMillis())
                                else -> throw IllegalArgumentException("Unsuported header : $value")
                            }
                        }
                        responseFlowable = if (isList) {
                            api.flatMapPublisher {
                                // postParameters becomes the request body with media type
                                // application/json; headers already carries the resolved header
                                // values.
                                it.objectsPost(call.url, headers, call.postParameters.toRequestBody("application/json".toMediaTypeOrNull()))
                            }.compose(ListTransformers.OptimizedListTransformer())
                        } else {
                            api.flatMapPublisher {
                                it.objectPost(call.url, headers, call.postParameters.toRequestBody("application/json".toMediaTypeOrNull()))
                            }
                        }
                    }
                    else -> throw IllegalArgumentException("Unsuported call mode : " + call.mode)
                }
                // GET and POST results share the same conversion; FAKE and VERSION calls have
                // already been added above.
                flowables.add(Pair(call, basicConverter(apiInfo, responseFlowable)))
            }
        }
        return flowables
    }

    /**
     * Each element becomes an APIContent flagged true. subscribeOn makes the upstream
     * subscription, including the request, run on the io scheduler, and LogTransformer labels the
     * stream with the api name.
     */
    private fun basicConverter(apiInfo: ApiInfo, inputFlowable: Flowable<Map<String, Any>>): Flowable<APIContent> = inputFlowable
            .map(ContentMapper)
            .subscribeOn(Schedulers.io())
            .compose(LogTransformer("Getting objects list for ${apiInfo.apiName}", false))

    fun diff(apiInfo: ApiInfo, lastUpdateDate: Long): Flowable<APIContent> {
        // The diff call is built from the application id and lastUpdateDate; the !! throws
        // NullPointerException if the endpoint has no diff call. It always uses the direct API and
        // is always read as a list.
        val call = apiInfo.endpoint.diffCall(Model.instance().text(Strings.APPLICATION_ID), lastUpdateDate)!!
        return APIConnexion.api(APIConnexion.APIMode.DIRECT)
                .flatMapPublisher { it.objects(call.url, call.urlParameters) }
                .compose(ListTransformers.OptimizedListTransformer())
                .map(DiffContentMapper)
                .subscribeOn(Schedulers.io())
                .compose(LogTransformer("Getting objects diff for ${apiInfo.apiName}", false))
    }


    /**
     * The request is only built after data emits its ids and last-update value, and any error from
     * data ends the stream. The !! throws if the endpoint has no remove call.
     */
    fun toRemove(apiInfo: ApiInfo, data: Single<Pair<List<Long>, Long>>): Flowable<APIContent> {
        val call = apiInfo.endpoint.toRemoveCall()!!
        return data.flatMapPublisher { idsAndLastUpdate ->
            APIConnexion.api(APIConnexion.APIMode.DIRECT)
                    .flatMapPublisher(ToRemoveMapper(call, idsAndLastUpdate.first, idsAndLastUpdate.second))
                    .map(ContentMapper)
                    .subscribeOn(Schedulers.io())
                    .compose(LogTransformer("Getting objects to remove for ${apiInfo.apiName}", false))
        }
    }

    /**
     * Completes only on a successful response; SuccessResponseMapper throws SimpleException
     * otherwise, and ignoreElement drops its "Success" string.
     */
    fun sendDownloadCompleteEvent(): Completable = APIConnexion.api(APIConnexion.APIMode.DIRECT)
            .flatMap(DownloadCompleteNotifier)
            .map(SuccessResponseMapper)
            .ignoreElement()
            .subscribeOn(Schedulers.io())

    /**
     * defer rebuilds the call list on each subscription. Only the first pair is used, so the TIME
     * endpoint info must yield at least one call, or an IndexOutOfBoundsException is raised at
     * subscribe time.
     */
    fun getCurrentDate(context: Context): Observable<Date> = Observable.defer { objects(context, CacheDownloader.infoOf(APIEndpoint.TIME))[0].second.toObservable() }
            .map(DateMapper)

    /**
     * Posts the quote map to the direct URL of QUOTE_CONNECTOR and emits the value of the "result"
     * response header.
     */
    fun sendQuote(quote: Map<String, Any?>): Single<String> = APIConnexion.api(APIConnexion.APIMode.DIRECT)
            .flatMap { it.quote(CacheDownloader.infoOf(APIEndpoint.QUOTE_CONNECTOR).directCall()!!.url, quote) }
            .map(ResultHeaderMapper)
            .subscribeOn(Schedulers.io())

    private object ContentMapper : Function<Map<String, Any>, APIContent> {
        override fun apply(content: Map<String, Any>): APIContent = APIContent(content, true)
    }

    /**
     * Produces the same APIContent as ContentMapper, and is used only on the diff path.
     */
    private object DiffContentMapper : Function<Map<String, Any>, APIContent> {
        override fun apply(content: Map<String, Any>): APIContent = APIContent(content, true)
    }

    private object DownloadCompleteNotifier : Function<ApiService, Single<Response<Void>>> {
        override fun apply(service: ApiService): Single<Response<Void>> = CacheDownloader.infoOf(APIEndpoint.SECURITY).directCall()!!.run {
            service.downloadCompleteEvent(url, TalrerelApplication.getAppId())
        }
    }

    private object SuccessResponseMapper : Function<Response<Void>, String> {
        override fun apply(response: Response<Void>): String {
            if (!response.isSuccessful) throw SimpleException("Bad response from server : ${response.code()}")
            return "Success"
        }
    }

    private object DateMapper : Function<APIContent, Date> {
        /**
         * Reads the "date" field as a long; if it is missing, the !! throws NullPointerException.
         */
        override fun apply(content: APIContent): Date = Date(content.getLong("date")!!)
    }
    
    private object ResultHeaderMapper : Function<Response<Any>, String> {
        override fun apply(response: Response<Any>): String {
            if (!response.isSuccessful) throw CodedException("Bad response from server : ${response.code()}", response.code())
            // A non-success response raises CodedException carrying the HTTP code; a missing
            // "result" header throws NullPointerException.
            return response.headers()["result"]!!
        }
    }
}
