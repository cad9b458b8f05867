package app.configurator.capture.effect

import app.configuration.chooser.AppContext

internal class EffectApplyCallback(val effect: CaptureEffectBase) : kotlin.jvm.functions.Function1<AppContext, Unit> {
    override fun invoke(editor: AppContext) {
        /* Notify the client that it can apply the current eraser result. */
        if (editor.scene.mode3d === effect.getLinked3DMode()) {
            effect.applyEraser(editor)
        }
    }
}
