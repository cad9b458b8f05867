/*
 * Applies a furniture transform event to the controller's model, either globally or to one target.
 */
package app.configuration.chooser

import app.configuration.helpers.TransformMapper
import app.core.scene.transform.FurnitureTransform
import io.reactivex.rxjava3.functions.Consumer

class FurnitureTransformConsumer(
    val outer: FurnitureTransformBinding
) : Consumer<Any> {

    override fun accept(o: Any) {
        // Any other value type throws ClassCastException here.
        val dto = o as FurnitureTransform
        // A negative target id applies the transformations without a target.
        if (dto.targetId < 0L) {
            // Global transforms also receive whether a scene operation is in progress.
            outer.controller.model.applyGlobalTransformations(
                TransformMapper.convert(dto.transformationsMap),
                outer.controller.scene.operations.isOperationInProgress
            )
        } else {
            // A targetId of 0 counts as a target and takes this branch.
            outer.controller.model.applyTargetTransformations(dto.targetId, TransformMapper.convert(dto.transformationsMap))
        }
    }
}
