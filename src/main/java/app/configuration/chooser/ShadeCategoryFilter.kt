/*
 * Narrows a map of chooser categories to the one whose shade category id equals the default shade
 * category of the selected or single product.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData

class ShadeCategoryFilter(
    private val categories: MutableMap<Long, ChooserCategoryData>,
) : (AppContext) -> Collection<ChooserCategoryData> {
    override fun invoke(appContext: AppContext): Collection<ChooserCategoryData> {
        // The default shade category is that of the product shown, as the helper's
        // updateDefaultShadeCategoryOf takes it.
        val defaultCategoryId: Long? =
            appContext.session.projectState.selectedOrSingle()?.furniture()?.defaultShadeCategoryId()
        // With no default id, or with no matching category, every category is returned unfiltered.
        if (defaultCategoryId != null) {
            for (data in categories.values) {
                val category = data.shadeCategory
                if (category != null && category.id() == defaultCategoryId) {
                    // The first match in the map's iteration order wins and is returned as a
                    // one-item list.
                    return listOf(data)
                }
            }
        }
        return categories.values
    }
}
