package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import n1.b.a.e.n

internal class AccessoriesChooserMapper(
    private val partLoadingInfo: ConfiguratorChooser.PartLoadingInfo,
) : n<MutableList<ChooserSection>, ChooserConfiguration> {
    /**
     * Sections keep the order received. The type is always ACCESSORIES and no title is passed.
     */
    override fun apply(chooserSections: MutableList<ChooserSection>): ChooserConfiguration =
        ChooserConfiguration.create(ConfigurationType.ACCESSORIES, partLoadingInfo, chooserSections)
}
