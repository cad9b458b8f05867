/*
 * Reads every row the assembly-theme-link cache returns for an id and turns each into an
 * AssemblyThemeLink, reading columns 0 to 6 by position.
 */
package app.datalayer.cache

import app.cache.table.manager.CacheManager
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.AssemblyThemeLink

class AssemblyThemeLinkData(instance: DataLayer) : BaseDataLayer(instance) {
  fun forTheme(id: Long): List<AssemblyThemeLink> {
    val data: MutableList<AssemblyThemeLink> = ArrayList()
    cacheManager().assemblyThemeLinks().query(id).use { g ->
      while (g.moveToNext()) {
        // Columns map by index, so the query's column order must match this constructor order.
        data.add(
          AssemblyThemeLink(
            g.getLong(0), g.getLong(1), g.getLong(2),
            g.getLong(3), g.getBoolean(4), g.getString(5), g.getNullableString(6)
          )
        )
      }
    }
    return data
  }
}
