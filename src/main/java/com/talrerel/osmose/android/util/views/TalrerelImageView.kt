package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * The app's image view: shows pictures loaded with Glide.
 */
class TalrerelImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    /** Starts [request] into this view, replacing the load going into it. */
    fun set(request: RequestBuilder<Drawable>) {
        request.into(this)
    }

    /** Stops the load going into this view and empties it. */
    fun reset() {
        Glide.with(context).clear(this)
        setImageDrawable(null)
    }
}
