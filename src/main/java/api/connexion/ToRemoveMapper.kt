package api.connexion

import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Asks the server, through [call], which of [ids] it no longer has since [lastUpdate] (server
 * millis). The answer is one object, `{"ids": [...]}`.
 */
class ToRemoveMapper(
    private val call: ApiCall,
    private val ids: List<Long>,
    private val lastUpdate: Long,
) : Function<ApiService, Flowable<Map<String, Any>>> {

    override fun apply(service: ApiService): Flowable<Map<String, Any>> =
        service.objectsToRemove(call.url, mapOf("ids" to ids, "since" to lastUpdate))
}
