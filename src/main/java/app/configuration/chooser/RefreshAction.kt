/*
 * Stateless action that refreshes the helper's view.
 */
package app.configuration.chooser

object RefreshAction : (ConfiguratorHelperImpl) -> Unit {

    override fun invoke(helper: ConfiguratorHelperImpl) {
        helper.view.refresh()
    }
    
}
