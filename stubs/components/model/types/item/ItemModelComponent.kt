/** Stand-in for the 3D engine's ItemModelComponent: the model component of an item, built from its description's model. */
package components.model.types.item

import components.model.ModelComponent
import lib.app.toolbox.base.ecs.model.systems.crop.CropSystem
import lib.app.toolbox.base.ecs.model.systems.selection.SelectionSystem
import lib.app.viewer.engine.scene.assets.loader.data.LoadedModel
import lib.app.viewer.engine.scene.assets.loader.data.ModelData
import scene.rendering.gl.models.SceneLayeredModel
import simulation.Items

/** An item's model, with its selection and crop states. */
open class ItemModelComponent(
    @JvmField val description: Items.Description,
) : ModelComponent() {
    init {
        modelInstance = ModelData(LoadedModel(description.model))
        (model as SceneLayeredModel).layers.addAll(modelInstance.zoneIds)
        attachments[SelectionSystem::class.java] = SelectionSystem.SelectionComponent(selection, this)
        attachments[CropSystem::class.java] = CropSystem.CropComponent()
    }

    companion object {
        /** The scene's selection system. */
        @JvmField
        val selection = SelectionSystem()
    }
}
