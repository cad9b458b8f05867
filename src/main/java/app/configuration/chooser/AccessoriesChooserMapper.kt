/*
 * Maps the list of chooser sections it receives into a chooser configuration of the accessories
 * type. It works as an RxJava map function and passes on the part loading info it was given at
 * construction.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import io.reactivex.rxjava3.functions.Function

internal class AccessoriesChooserMapper(
    private val partLoadingInfo: ConfiguratorChooser.PartLoadingInfo,
) : Function<MutableList<ChooserSection>, ChooserConfiguration> {
    override fun apply(chooserSections: MutableList<ChooserSection>): ChooserConfiguration =
        ChooserConfiguration.create(ConfigurationType.ACCESSORIES, partLoadingInfo, chooserSections)
}
