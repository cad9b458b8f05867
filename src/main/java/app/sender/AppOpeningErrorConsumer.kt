/*
 * Passes each catalogue load error to AppOpeningManager.handleError along with the loader's
 * manager.
 */
package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.rxjava3.functions.Consumer

class AppOpeningErrorConsumer(val loader: BaseController) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppOpeningManager.handleError(loader.manager, throwable)
    }
}
