/**
 * Stand-in for the 3D engine's scene editor (app.visualization.editing.SceneEditor): loads the
 * configurations' models into the scene held by [Engine3d], applies shades and accessories, and
 * removes them. Its answers come on the render thread (the main looper here), as the engine's do.
 */
package app.visualization.editing

import android.os.Handler
import android.os.Looper
import app.visualization.Engine3d
import app.visualization.models.ModelDescriptor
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

    /**
     * Hands a model file to the scene and gives back the names of its parts; set by the engine's
     * model reader, when there is one. Without it, a model stands in the scene with no parts.
     */
    @JvmField
    var modelReader: ((configInstanceId: Long, file: File) -> List<String>)? = null

    private val renderThread = Handler(Looper.getMainLooper())

    /** Whether the scene can be edited: the engine is started. */
    @JvmStatic
    fun isReady(): Boolean = Engine3d.isStarted()

    /**
     * Puts the model of [descriptor] into the scene as configuration [configInstanceId] (replacing
     * what that configuration showed) and returns its entry.
     */
    @JvmStatic
    fun loadModel(configInstanceId: Long, name: String, descriptor: ModelDescriptor<File>): Engine3d.SceneEntry {
        val entry = Engine3d.SceneEntry(configInstanceId, name)
        descriptor.file?.let { file -> modelReader?.let { entry.parts.addAll(it(configInstanceId, file)) } }
        Engine3d.objects[configInstanceId] = entry
        Engine3d.log("loaded $name ($configInstanceId): parts ${entry.parts.joinToString()}")
        Engine3d.refresh()
        return entry
    }

    /** Applies shade [shade] on zone [zone] of configuration [configInstanceId]; false when it is not in the scene. */
    @JvmStatic
    fun applyShade(configInstanceId: Long, zone: String, shade: String): Boolean {
        val entry = Engine3d.objects[configInstanceId] ?: return false
        entry.shades[zone] = shade
        Engine3d.log("shade $shade on $zone of $configInstanceId")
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
