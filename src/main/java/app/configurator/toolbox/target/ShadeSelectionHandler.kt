/*
 * Singleton two-argument function that forwards a shade category and a shade to the data layer's
 * shade manager to select that shade.
 */
package app.configurator.toolbox.target

import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

object ShadeSelectionHandler : (ShadeCategory, Shade) -> Unit {
  override fun invoke(category: ShadeCategory, shade: Shade) {
    DataLayer.shadeManager().selectShade(category, shade)
  }
}
