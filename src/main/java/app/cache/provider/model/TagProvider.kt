package app.cache.provider.model

import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ServerTag

/**
 * Gives the tags of the catalogue cache.
 */
interface TagProvider {
    /** The tags of [catalog] whose ids are among [tagIds]. */
    fun tagsFor(catalog: Catalog, tagIds: Set<Long>): List<ServerTag>

    /** The ids of the tags of the shades offered on the zones of ids [zoneIds]. */
    fun shadeTagIds(zoneIds: Set<Long>): Set<Long>
}
