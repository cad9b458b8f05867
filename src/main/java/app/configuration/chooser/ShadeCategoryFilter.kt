package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

class ShadeCategoryFilter(
    private val categories: MutableMap<Long, ChooserCategoryData>,
) : (AppContext) -> Collection<ChooserCategoryData> {
    override fun invoke(appContext: AppContext): Collection<ChooserCategoryData> {
        val defaultCategory: ShadeCategory? =
            appContext.state.defaultShadeCategory()
        // When a default shade category exists and an entry matches its id, only the first match
        // is returned. Otherwise every category is returned.
        if (defaultCategory != null) {
            for (data in categories.values) {
                val category = data.shadeCategory
                if (category != null && category.id() == defaultCategory.id()) {
                    return listOf(data)
                }
            }
        }
        // This returns the map's values view, not a copy.
        return categories.values
    }
}
