/*
 * Fills a model pre-load descriptor for a furniture structure. create builds the pre-load from the
 * structure's model documents. configure copies the configuration's parametric dimensions into the
 * descriptor and sets its marker anchor and axis alignment. The marker position comes from the
 * engine platform on first use and is then shared through ModelDefaults.
 */
package app.configurator.parts

import app.analytics.events.AppContextHolder
import app.engine.EnginePlatform
import app.models.ModelDefaults
import app.models.loading.ModelPreLoad
import app.visualization.models.ModelDescriptor
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

internal class ModelParameterLoader : ModelPreLoader.Adapter<ModelPreLoad<out ModelDescriptor<File>>> {
    override fun configure(
        modelPreLoad: ModelPreLoad<out ModelDescriptor<File>>,
        configuration: Configuration
    ): ModelPreLoad<out ModelDescriptor<File>> {
        modelPreLoad.descriptor.depth = configuration.parametricInformation().depth
        modelPreLoad.descriptor.doorPanelCount = configuration.parametricInformation().doorPanelCount
        modelPreLoad.descriptor.fixedIndividualDoorWidth = configuration.parametricInformation().fixedIndividualDoorWidth
        modelPreLoad.descriptor.height = configuration.parametricInformation().height
        modelPreLoad.descriptor.width = configuration.parametricInformation().width
        // A positive depth, such as 60, anchors the marker at NORTH with z at FRONT; a depth of 0
        // or less uses CENTER and BACK. X and Y are fixed at CENTER and FRONT in both cases.
        val depth = configuration.parametricInformation().depth > 0
        val baseMarker = if (depth) Model3D.MarkerCenter.NORTH else Model3D.MarkerCenter.CENTER
        val leftPosition = Model3D.AxisPosition.CENTER
        val topPosition = Model3D.AxisPosition.FRONT
        val zPosition = if (depth) Model3D.AxisPosition.FRONT else Model3D.AxisPosition.BACK
        // The default marker position is fetched from the engine once and then reused.
        if (ModelDefaults.markerPosition == null) {
            // Casts the tracker to EnginePlatform; any other type throws ClassCastException here.
            ModelDefaults.markerPosition = (AppContextHolder.AnalyticsTracker.get() as EnginePlatform).markerPosition()
        }
        val markerPosition: Vector3 =
            ModelDefaults.markerPosition ?: throw NullPointerException()
        modelPreLoad.descriptor.markerCenter = baseMarker
        modelPreLoad.descriptor.xAxisPosition = leftPosition
        modelPreLoad.descriptor.yAxisPosition = topPosition
        modelPreLoad.descriptor.zAxisPosition = zPosition
        modelPreLoad.descriptor.markerPosition = markerPosition
        return modelPreLoad
    }

    override fun create(structure: Structure, name: String): ModelPreLoad<out ModelDescriptor<File>>? {
        val modelLabels = structure.models()
        // The nullable result is passed straight through from ModelPreLoader.fromDocuments.
        return ModelPreLoader.fromDocuments(
            modelLabels,
            ModelType.furniture,
            name
        )
    }
}
