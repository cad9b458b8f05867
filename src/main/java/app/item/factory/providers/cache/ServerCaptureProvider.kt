package app.item.factory.providers.cache

import app.item.factory.DataCursor
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * The cache of the server captures (room photos shot by the server).
 */
interface ServerCaptureProvider {
    /**
     * Queries the captures, every column of the captures table in its order followed by the id of
     * the linked category (-1 when [categoryIds] is null).
     *
     * @param serverCaptureId only this capture when not null.
     * @param categoryIds only the captures linked to one of these categories when not null, one
     * row per link.
     * @param sorting the order of the rows.
     */
    fun resultsFor(serverCaptureId: Long?, categoryIds: Set<Long>?, sorting: SortingOrder): DataCursor
}
