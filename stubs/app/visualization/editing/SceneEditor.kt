/**
 * Stand-in for the 3D engine's scene editor (app.visualization.editing.SceneEditor): loads the
 * configurations' models into the scene held by [Engine3d] (through the app's GltfMaterialParser
 * and ItemObj), applies shades and accessories, removes them, and starts the room drawing
 * (the app's RoomDrawer). Its answers come on the render thread (the main looper here), as the engine's do.
 */
package app.visualization.editing

import android.os.Handler
import android.os.Looper
import app.gltf.layers.DataLayers
import app.gltf.material.GltfMaterialParser
import app.model.Model
import app.model.data.ModelData
import app.visualization.Engine3d
import app.visualization.models.ModelDescriptor
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.JsonReader
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj
import lib.app.toolbox.base.collections.ItemArray
import lib.app.toolbox.base.materials.shading.Shade
import lib.app.viewer.engine.scene.assets.loader.data.LoadedModel
import scene.objects.ItemObj
import scene.objects.RoomDrawer
import simulation.Items
import java.io.File

/** Edits the scene. */
object SceneEditor {
    /** Told when a removal is done. */
    interface RemovalListener {
        /** The part left the scene. */
        fun onRemoved()
    }

    /** Told when an edit fails. */
    interface ErrorListener {
        /** The edit failed with [throwable]. */
        fun onError(throwable: Exception)
    }

    private val renderThread = Handler(Looper.getMainLooper())

    /** Whether the scene can be edited: the engine is started. */
    @JvmStatic
    fun isReady(): Boolean = Engine3d.isStarted()

    /**
     * Puts the model of [descriptor] into the scene as configuration [configInstanceId] (replacing
     * what that configuration showed) and returns its entry: its glTF document is parsed by
     * GltfMaterialParser and the model stands in the scene as an ItemObj named [name]; the entry
     * lists the model's parts (its meshes and nodes). A document that cannot be read leaves the
     * entry without parts and is logged.
     */
    @JvmStatic
    fun loadModel(configInstanceId: Long, name: String, descriptor: ModelDescriptor<File>): Engine3d.SceneEntry {
        (Engine3d.objects[configInstanceId]?.sceneObject as? BasicObj)?.remove()
        val entry = Engine3d.SceneEntry(configInstanceId, name)
        val file = descriptor.file
        if (file != null) {
            try {
                val model = Model(name)
                GltfMaterialParser(DataLayers(), ModelData(file.name), JsonReader().parse(file.readText())).parse(model)
                entry.parts.addAll(model.partNames())
                entry.sceneObject = ItemObj(Engine3d.root, Items.Description(name, model))
                entry.size = LoadedModel(model).bounds.gdxBox.getDimensions(Vector3())
            } catch (e: Exception) {
                Engine3d.log("could not read the model of $name: $e")
            }
        }
        Engine3d.objects[configInstanceId] = entry
        Engine3d.log("loaded $name ($configInstanceId): parts ${entry.parts.joinToString()}")
        Engine3d.refresh()
        return entry
    }

    /**
     * Starts drawing a room: a RoomDrawer on the scene takes the view's taps (floor corners, then
     * the ceiling) until it is finished or another is started.
     */
    @JvmStatic
    fun drawRoom(): RoomDrawer {
        Engine3d.roomDrawer?.remove()
        val drawer = RoomDrawer(Engine3d.root, Engine3d.camera)
        drawer.show()
        Engine3d.roomDrawer = drawer
        Engine3d.log("room drawing started")
        Engine3d.refresh()
        return drawer
    }

    /** Applies shade [shade] on zone [zone] of configuration [configInstanceId]; false when it is not in the scene. */
    @JvmStatic
    fun applyShade(configInstanceId: Long, zone: String, shade: String): Boolean {
        val entry = Engine3d.objects[configInstanceId] ?: return false
        entry.shades[zone] = shade
        (entry.sceneObject as? SimpleObj)?.applyShade(Shade(shade), ItemArray<String>(1).apply { add(zone) })
        Engine3d.log("shade $shade on $zone of $configInstanceId")
        Engine3d.refresh()
        return true
    }

    /** Takes the shade off zone [zone] of configuration [configInstanceId] (its model's own material shows); false when none is on it. */
    @JvmStatic
    fun removeShade(configInstanceId: Long, zone: String): Boolean {
        val entry = Engine3d.objects[configInstanceId] ?: return false
        entry.shades.remove(zone) ?: return false
        Engine3d.log("shade off $zone of $configInstanceId")
        Engine3d.refresh()
        return true
    }

    /** Turns the shade on zone [zone] of configuration [configInstanceId] to [rotation] degrees; false when it is not in the scene. */
    @JvmStatic
    fun rotateShade(configInstanceId: Long, zone: String, rotation: Float): Boolean {
        val entry = Engine3d.objects[configInstanceId] ?: return false
        entry.rotations[zone] = rotation
        Engine3d.log("shade on $zone of $configInstanceId turned to $rotation°")
        Engine3d.refresh()
        return true
    }

    /** Places accessory [accessory] on anchor [anchor] of configuration [configInstanceId]; false when it is not in the scene. */
    @JvmStatic
    fun addToScene(configInstanceId: Long, anchor: String, accessory: String): Boolean {
        val entry = Engine3d.objects[configInstanceId] ?: return false
        entry.accessories[anchor] = accessory
        Engine3d.log("accessory $accessory on $anchor of $configInstanceId")
        Engine3d.refresh()
        return true
    }

    /**
     * Removes what stands on anchor [anchor] of configuration [configInstanceId] (its parent part
     * is [parentId]); [onRemoved] is told when done, [onError] when that configuration or anchor
     * is not in the scene.
     */
    @JvmStatic
    fun removeFromScene(
        anchor: String?, configInstanceId: Long, parentId: Long, animate: Boolean,
        onRemoved: RemovalListener, onError: ErrorListener,
    ) {
        renderThread.post {
            val entry = Engine3d.objects[configInstanceId]
            if (entry == null || entry.accessories.remove(anchor) == null) {
                onError.onError(IllegalArgumentException("Nothing on $anchor of $configInstanceId in the scene"))
            } else {
                Engine3d.log("removed $anchor of $configInstanceId")
                Engine3d.refresh()
                onRemoved.onRemoved()
            }
        }
    }
}
