package app.cache.provider.model

import app.item.factory.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * The cache of the shades.
 */
interface ShadeProvider {
    /** What a shade query selects. */
    enum class ShadeRequestType { CLASSIC, FOR_COUNT, IDS_ONLY }

    /**
     * Queries the shades usable on [partInstance] of [dressing].
     *
     * @param shadeId only this shade when not null.
     * @param shadeReference only the shades of this internal reference when not null.
     * @param configChoice only the shades of this config choice when not null.
     * @param shadeSearchOutput the text, categories and tags the shades must match.
     * @param type CLASSIC selects every column of the shades table, in its order; FOR_COUNT a
     * single count; IDS_ONLY the ids.
     * @param sortingOrder the order of the rows.
     */
    fun databaseResultFor(
        shadeId: Long?,
        shadeReference: String?,
        configChoice: String?,
        dressing: Configuration,
        partInstance: PartInstance,
        shadeSearchOutput: ShadeSearch.ShadeSearchOutput,
        type: ShadeRequestType,
        sortingOrder: SortingOrder,
    ): DataResult

    /**
     * Queries the shades usable on [instance] of [target] that match [shadeSearch], whatever
     * their id, reference or config choice.
     */
    fun searchShades(
        target: Configuration,
        instance: PartInstance,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        mode: ShadeRequestType,
        sorting: SortingOrder,
    ): DataResult = databaseResultFor(null, null, null, target, instance, shadeSearch, mode, sorting)
}
