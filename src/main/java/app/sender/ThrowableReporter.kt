/*
 * Passes each Throwable it is invoked with to AppOpeningManager.handleError, along with the
 * activity of the owner's launcher.
 */
package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture

class ThrowableReporter(
    private val owner: AppOpeningOwner,
    furniture: Furniture
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        AppOpeningManager.handleError(owner.launcher.activity, throwable)
    }
}
