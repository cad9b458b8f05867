package app.item.factory

import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.util.concurrent.ConcurrentHashMap

/** Keeps the shade chosen in each shade category, by the category's id. */
class ShadeManager {

    private val selected = ConcurrentHashMap<Long, Shade>()

    /** [shade] becomes the one chosen in [category]. */
    fun selectShade(category: ShadeCategory, shade: Shade) {
        selected[category.id()] = shade
    }
}
