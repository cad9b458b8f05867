package app.cache.provider.model

import app.item.factory.DataCursor
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * The cache of the dressing themes.
 */
interface DressingThemeProvider {
    /** What a theme query selects. */
    enum class ThemeRequestType { CLASSIC, FOR_COUNT, IDS_ONLY }

    /**
     * Deletes the themes whose dressing no cached furniture uses.
     */
    fun deleteUnusedThemes()

    /**
     * Fills the search table of the config choices from the themes' cc column.
     */
    fun linkCcColumn()

    /**
     * Queries the themes of dressing [dressingId].
     *
     * @param themeId only this theme when not null.
     * @param themesIdsAsString only the themes having this exact config choice when not null.
     * @param shadeSearch the text and tags the themes' shades must match.
     * @param forceAlwaysAvailable only the default themes when true.
     * @param type CLASSIC selects every column of the themes table, in its order; FOR_COUNT a
     * single count; IDS_ONLY the ids.
     * @param order the order of the rows.
     */
    fun search(
        themeId: Long?,
        themesIdsAsString: String?,
        dressingId: Long,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        forceAlwaysAvailable: Boolean,
        type: ThemeRequestType,
        order: SortingOrder,
    ): DataCursor
}
