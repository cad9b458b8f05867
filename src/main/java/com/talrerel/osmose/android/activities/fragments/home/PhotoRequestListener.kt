package com.talrerel.osmose.android.activities.fragments.home

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Listens to the load of a picture into [view], which shows a colour behind it while it loads:
 * once the picture is in, the colour is removed. On a failure the colour stays behind the error
 * picture.
 */
class PhotoRequestListener(private val view: View) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean =
        false

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        view.background = null
        return false
    }
}
