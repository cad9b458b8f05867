/** Stand-in for the 3D engine's MeshModelComponent: the model component of an item drawn from its meshes directly. */
package components.model.types.mesh

import components.model.types.item.ItemModelComponent
import render.models.RenderModel
import simulation.Items

/** An item's meshes; [mesh] is the refillable mesh it was built on, if any. */
class MeshModelComponent(description: Items.Description, @JvmField val mesh: RenderModel? = null) : ItemModelComponent(description) {
    constructor(description: Items.Description) : this(description, null)

    /** A component over the refillable [mesh] named [meshId]. */
    constructor(meshId: String, mesh: RenderModel) : this(Items.Description(meshId, null), mesh)
}
