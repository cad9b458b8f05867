/*
 * Maps the list of chooser sections it receives into a chooser configuration of the shades type,
 * carrying the given title. It works as an RxJava map function and reuses the part loading info
 * given at construction.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import io.reactivex.rxjava3.functions.Function

internal class ShadesChooserMapper(
    private val partLoadingInfo: ConfiguratorChooser.PartLoadingInfo,
    private val title: String,
) : Function<MutableList<ChooserSection>, ChooserConfiguration> {
    override fun apply(chooserSections: MutableList<ChooserSection>): ChooserConfiguration =
        ChooserConfiguration.create(ConfigurationType.SHADES, partLoadingInfo, chooserSections, title)
}
