package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager
import n1.b.a.e.f

class AppOpeningErrorConsumer(val loader: BaseController) : f<Throwable> {
    /**
     * Failures go to the same AppOpeningManager that the loader uses to load the category.
     */
    override fun accept(throwable: Throwable) {
        AppOpeningManager.handleError(loader.manager, throwable)
    }
}
