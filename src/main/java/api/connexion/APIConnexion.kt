package api.connexion

import android.content.Context
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.api.auth.TokenManager
import com.talrerel.osmose.android.burov.R
import io.reactivex.rxjava3.core.Single
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The connexion to the catalogue server. Its base address is the LocalSettings string
 * "API_BASE_URL" when set, else the string resource `api_base_url`.
 */
object APIConnexion {

    /** How the server's answers are read. */
    enum class APIMode {
        /** Every call reaches the server. */
        DIRECT,

        /** The calls go through an HTTP cache kept in the application's cache directory. */
        CACHED,
    }

    /** Size of the HTTP cache of [APIMode.CACHED]. */
    private const val HTTP_CACHE_SIZE = 50L * 1024L * 1024L

    @Volatile
    private var context: Context? = null

    /** The HTTP cache shared by the cached services, made on first use. */
    private var httpCache: Cache? = null

    /** The services built so far, by mode and base address. */
    private val services = ConcurrentHashMap<String, ApiService>()

    /**
     * Gives the connexion the application's context, from which it reads its base address and
     * its cache directory. The application calls it once, when it starts.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The application's context given to [init].
     *
     * @throws IllegalStateException when [init] was not called
     */
    internal fun context(): Context = checkNotNull(context) { "APIConnexion.init was not called" }

    /**
     * The service of [mode], built on subscription for the base address set at that time.
     *
     * @throws IllegalStateException (through the Single) when [init] was not called
     */
    fun api(mode: APIMode): Single<ApiService> = Single.fromCallable {
        val context = context()
        val baseUrl = LocalSettings.getString(context, "API_BASE_URL")?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.api_base_url)
        services.getOrPut("$mode $baseUrl") { createService(context, mode, baseUrl) }
    }

    private fun createService(context: Context, mode: APIMode, baseUrl: String): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                // The token of the connected user goes with every request while there is one.
                val token = TokenManager.getInstance().token
                val request = if (token == null) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                }
                chain.proceed(request)
            }
        if (mode == APIMode.CACHED) {
            client.cache(httpCache(context))
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    @Synchronized
    private fun httpCache(context: Context): Cache =
        httpCache ?: Cache(File(context.cacheDir, "api_http_cache"), HTTP_CACHE_SIZE).also { httpCache = it }
}
