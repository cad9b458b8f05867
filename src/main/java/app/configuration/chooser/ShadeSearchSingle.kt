/*
 * Builds one Single<Long> over the chooser's sections. It makes a shade search from the part
 * loading info and keeps the sections that pass SectionMatchPredicate. It maps each kept section
 * to a Single through ShadeSearchMapper and folds the values with LongSumReducer from a seed of 0.
 * With no sections it returns null instead of a Single.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

internal class ShadeSearchSingle(
    private val chooserConfiguration: ChooserConfiguration,
    val configuration: Configuration,
) : (AppContext) -> Single<Long>? {
    override fun invoke(appContext: AppContext): Single<Long>? =
        if (!chooserConfiguration.sections.isEmpty()) {
            val output = (appContext as ConfiguratorControllerImpl).services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
            // ShadeSearchMapper receives this instance, which gives it the public configuration
            // property. If no section passes the filter, the reduced Single yields its seed, 0.
            Flowable.fromIterable(chooserConfiguration.sections)
                .filter(SectionMatchPredicate(output))
                .flatMapSingle(
                    ShadeSearchMapper(
                        this,
                        output,
                    ),
                )
                .reduce(0L, LongSumReducer)
        } else {
            null
        }
}
