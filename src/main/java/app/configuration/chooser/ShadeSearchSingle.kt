package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import n1.b.a.b.c0
import n1.b.a.b.i

internal class ShadeSearchSingle(
    private val chooserConfiguration: ChooserConfiguration,
    val configuration: Configuration,
) : (AppContext) -> c0<Long>? {
    override fun invoke(appContext: AppContext): c0<Long>? =
        if (!chooserConfiguration.sections.isEmpty()) {
            val output = (appContext as ConfiguratorControllerImpl).services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
            i.a(chooserConfiguration.sections)
                .a(SectionMatchPredicate(output))
                .e(
                    ShadeSearchMapper(
                        this,
                        output,
                    ),
                )
                .a(0L, LongSumReducer)
        } else {
            null
        }
}
