package app.configuration.helpers

import app.core.screenshot.CaptureText
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits a [CaptureText] for each capture (photo or screenshot) of [project], captioned with the
 * project's name, then completes.
 */
class ProjectCaptureSource(private val project: Project) : FlowableOnSubscribe<CaptureText> {

    override fun subscribe(emitter: FlowableEmitter<CaptureText>) {
        for (capture in project.environment().userCaptures().all()) {
            if (emitter.isCancelled) return
            emitter.onNext(CaptureText(capture.photo, project.name()))
        }
        emitter.onComplete()
    }
}
