package app.configurator.launch

import app.configurator.errors.NoModelException
import app.configurator.launch.ConfiguratorLauncher.StateValidation
import app.configurator.launch.ConfiguratorLauncher.ValidationAction
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Observable

/**
 * Maps a validation state to its result.
 * @param T data type needing to be emitted if everything is ok.
 * @property p containing value needing to be emitted in case of success.
 */
class ResultToObservable<T : Any>(
    private val p: ValidationAction<T>
) : Function<StateValidation, Observable<T>> {
    /**
     * Only VALID emits p.value; NO_MODEL_ERROR gets its own exception type, while null and any
     * other state give a generic error.
     */
    override fun apply(validationState: StateValidation): Observable<T> = when (validationState) {
        StateValidation.VALID -> Observable.just((p.value))
        StateValidation.NO_MODEL_ERROR -> Observable.error(
            NoModelException(
                Model.instance().text(Strings.ERROR_NO_MODEL)
            )
        )
        else -> Observable.error(RuntimeException(Model.instance().text(Strings.ERROR_GENERIC)))
    }
}
