/*
 * Wraps each Date in the stream as a one-row DBInsertList for the refresh_dates table, holding the
 * mapper's tableName and the date's timestamp; every incoming date gives exactly one insert list.
 */
package app.database.refresh

import com.talrerel.osmose.core.model.objects.server.Date
import app.collections.IoUtils
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher

class DateToDbMapper(private val tableName: String) :
    FlowableTransformer<Date, DBInsertList> {

    override fun apply(lastUpdateDate: Flowable<Date>): Publisher<DBInsertList> {
        return lastUpdateDate.map { date ->
            with(ContentValues2()) {
                put("table_name", tableName)
                put("timestamp", date.date)
                DBInsertList("refresh_dates", IoUtils.listOf(this))
            }
        }
    }
}
