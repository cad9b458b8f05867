/*
 * Exposes the WhitePageCapture constructor as a stateless Func2, passing the id and nullable date
 * straight through.
 */
package app.data.environment

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.util.Date
import text.function.Func2

object WhitePageCaptureFactory : Func2<Long, Date?, WhitePageCapture> {
    override fun apply(id: Long, date: Date?): WhitePageCapture {
        return WhitePageCapture(id, date)
    }
}
