/** Stand-in for the renderer library's RenderOnLibGdxRenderThread: what runs work on libgdx's render thread. */
package com.talrerel.common.gdx.render

import io.reactivex.rxjava3.core.Scheduler

/** Gives the scheduler of libgdx's render thread. */
interface RenderOnLibGdxRenderThread {
    /** The scheduler of the render thread. */
    fun renderScheduler(): Scheduler
}
