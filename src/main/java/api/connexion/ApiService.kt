package api.connexion

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The calls of the catalogue server. Each takes the URL of its call, relative to the base
 * address, and answers the parsed JSON.
 */
@JvmSuppressWildcards
interface ApiService {

    /**
     * The catalogue version and the download plan: `GET <url>?diff=<diff>&app=<appId>`, where
     * [diff] tells whether only the changes since the last refresh will be fetched.
     */
    @GET
    fun version(@Url url: String, @Query("diff") diff: Boolean, @Query("app") appId: String): Flowable<Map<String, Any>>

    /** A list endpoint: the JSON array of its objects. */
    @GET
    fun objects(@Url url: String, @QueryMap parameters: Map<String, Any>): Flowable<List<Map<String, Any>>>

    /** A single-object endpoint: its JSON object. */
    @GET
    fun `object`(@Url url: String, @QueryMap parameters: Map<String, Any>): Flowable<Map<String, Any>>

    /** A list endpoint reached by a POST of [body] with [headers]. */
    @POST
    fun objectsPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Flowable<List<Map<String, Any>>>

    /** A single-object endpoint reached by a POST of [body] with [headers]. */
    @POST
    fun objectPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Flowable<Map<String, Any>>

    /**
     * The ids among those the device holds that the server no longer has:
     * `POST <url>` with `{"ids": [...], "since": millis}`, answered `{"ids": [...]}`.
     */
    @POST
    fun objectsToRemove(@Url url: String, @Body body: Map<String, Any>): Flowable<Map<String, Any>>

    /** Tells the server that application [appId] finished its download: `POST <url>?app=<appId>`. */
    @POST
    fun downloadCompleteEvent(@Url url: String, @Query("app") appId: String): Single<Response<Void>>

    /** Posts [quote] as JSON; the server answers the quote's id in its "result" header. */
    @POST
    fun quote(@Url url: String, @Body quote: Map<String, Any?>): Single<Response<Any>>
}
