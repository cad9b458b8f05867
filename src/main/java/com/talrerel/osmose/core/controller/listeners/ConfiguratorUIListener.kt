package com.talrerel.osmose.core.controller.listeners

import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category

/** Told to show or hide the configurator's panels and its top banner. */
interface ConfiguratorUIListener {
    fun showCatalog(configWithCollection: Configuration?, category: Category?)
    fun hideCatalog()
    fun showConfiguration(configuration: Configuration, target: ConfigurationToolboxTarget)
    fun hideConfiguration(isReopen: Boolean)
    fun showDatasheet(configuration: Configuration)
    fun hideDatasheet()
    fun showRecap(recapStyle: RecapStyle)
    fun hideRecap(recapStyle: RecapStyle)
    fun showReplacementCatalog(toReplace: Configuration)
    fun hideReplacementCatalog()
    fun showRalralixTools()
    fun hideRalralixTools()
    fun showSettings()
    fun hideSettings()
    fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser)
    fun hideShadeCategoryChooser()
    fun showWhitePageCamera()
    fun hideWhitePageCamera()

    /** Brings the top bar up to date: its banner's [bannerState] and, when it changed, [bannerData]. */
    fun updateTopView(bannerState: TopBannerState, bannerContentChanged: Boolean, bannerData: TopBannerRecap?)

    /** How the recap is shown: for the cart, for a direct send, or alone. */
    enum class RecapStyle { CART, DIRECT_SEND, NONE }

    /** The top banner's recap: off, folded or unfolded. */
    enum class TopBannerState { DISABLED, HIDDEN, DISPLAYED }
}
