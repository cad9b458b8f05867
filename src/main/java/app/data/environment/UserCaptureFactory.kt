/*
 * Exposes the UserCapture constructor as a stateless Func2 that takes an id and a nullable date.
 */
package app.data.environment

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import java.util.Date
import text.function.Func2

object UserCaptureFactory : Func2<Long, Date?, UserCapture> {
    override fun apply(id: Long, date: Date?): UserCapture {
        return UserCapture(id, date)
    }
}
