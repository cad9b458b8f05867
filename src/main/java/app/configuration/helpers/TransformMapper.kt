package app.configuration.helpers

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.objects.runtime.Transformations

/** Turns the scene's transformation matrices into the placements the project keeps. */
object TransformMapper {

    /** The placement (translation and rotation) of each matrix of [matrices], under the same key. */
    @JvmStatic
    fun convert(matrices: Map<Long, Matrix4>): Map<Long, Transformations> =
        matrices.mapValues { (_, matrix) -> Transformations(matrix.getTranslation(Vector3()), matrix.getRotation(Quaternion())) }
}
