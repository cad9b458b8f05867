package com.talrerel.osmose.android.adapters

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.core.common.PhotoStyle
import app.photo.listener.BaseViewContract
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * Pages of photos, one photo filling each page, drawn as [scaleType] says; the listener is told
 * of each photo shown.
 */
class SimplePhotoAdapterPager : PagerAdapter() {

    private val photos = ArrayList<Photo>()
    private var listener: BaseViewContract? = null

    /** How each photo fills its page. */
    var scaleType: PhotoStyle = PhotoStyle.FIT_CENTER

    /** The pixel format the photos are decoded in. */
    var config: Bitmap.Config = Bitmap.Config.ARGB_8888

    /** Whether the last page leads back to the first. */
    var isCircular: Boolean = false

    /** Empties the pages. */
    fun clearPhotos() {
        photos.clear()
        notifyDataSetChanged()
    }

    /** Adds a page for each of [photos]. */
    fun setPhotos(photos: List<Photo>) {
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    /** Tells [listener] of each photo shown. */
    fun setListener(listener: BaseViewContract?) {
        this.listener = listener
    }

    override fun getCount(): Int = if (isCircular && photos.isNotEmpty()) Int.MAX_VALUE else photos.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position % photos.size
        val photo = photos[index]
        val image = ImageView(container.context)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Glide.with(container.context).load(photo.asDocument()).apply(AppHelpers.photoOptions(scaleType)).into(image)
        listener?.onPhotoChanged(photo.url().orEmpty(), index)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
