package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import android.graphics.Bitmap

/**
 * What was drawn over a capture: the strokes as text and their image.
 *
 * @property maskAsString the strokes, as text, or null when nothing is drawn.
 * @property maskAsImage the image of the strokes, or null.
 */
class DrawingResults(val maskAsString: String?, val maskAsImage: Bitmap?)
