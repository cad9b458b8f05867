/**
 * Stand-in for the 3D engine viewer's ModelData: a loaded model in the scene, with its zones (the
 * model's materials, where shades go), its matrix, and the backup of its shades.
 */
package lib.app.viewer.engine.scene.assets.loader.data

import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Node
import com.badlogic.gdx.utils.Array
import lib.app.toolbox.base.graphics.models.instances.SceneModel
import lib.app.toolbox.base.materials.shading.Shade
import lib.app.toolbox.base.math.matrix.Matrix42

/** A model in the scene. */
class ModelData(
    @JvmField val loadedModel: LoadedModel,
) : SceneModel() {
    @JvmField val instance: ModelInstance = loadedModel.modelHolder.instance
    @JvmField val matrix: Matrix42 = Matrix42()
    @JvmField val materialHandler: MaterialHandler = MaterialHandler()

    init {
        loadedModel.model?.materials?.forEach { zoneIds.add(it.ids[0]) }
    }

    /** Keeps the shades now applied, for restoreDefaultMaterials. */
    fun backupMaterials() {
        materialHandler.backup.clear()
        materialHandler.backup.putAll(shades)
        materialHandler.backedUp = true
    }

    /** The node whose id names a shadow, among [nodes] and their children; null when none does. */
    fun findShadowNode(nodes: Array<Node>): Node? {
        for (node in nodes) {
            if (node.id?.lowercase()?.contains("shadow") == true) return node
            val child = findShadowNode(Array<Node>().apply { node.children.forEach { add(it) } })
            if (child != null) return child
        }
        return null
    }

    /** Keeps and restores a model's shades. */
    class MaterialHandler {
        @JvmField val backup: MutableMap<String, Shade> = LinkedHashMap()
        @JvmField var backedUp = false

        /** Puts back the shades kept by backupMaterials (none when nothing was kept). */
        fun restore(materials: Array<Material>, filter: Any?, model: ModelData): Boolean {
            model.shades.clear()
            model.shades.putAll(backup)
            return true
        }
    }
}
