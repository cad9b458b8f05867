package com.talrerel.osmose.android.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.common.PhotoStyle
import app.sender.ViewHelper
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.objects.server.Photo
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import ui.recycler.selection.SelectableAdapter

/**
 * A strip of photos, each drawn as [style] says and loaded by the [fragment]'s image loader; a
 * tap on one tells the [listeners] its position.
 *
 * @param ratio the photos' width over their height; 0 keeps each photo's own ratio
 */
class SimplePhotoAdapterRecycler(
    private val fragment: Fragment,
    private val ratio: Float,
) : SelectableAdapter<IFlexible<*>>() {

    /** Told when a photo is tapped. */
    fun interface PhotoClickListener {
        /** The photo at [position] was tapped. */
        fun onPhotoClicked(position: Int)
    }

    /** How the photos are drawn; plainly when null. */
    var style: ViewHelper.Style? = null

    /** Whether the photos have the height [imageHeight], rather than their own. */
    var useFixedHeight: Boolean = false

    /** The height of the photos when [useFixedHeight], in pixels. */
    var imageHeight: Int = 0

    /** How a photo fills its place. */
    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    /** The pixel format the photos are decoded in; Glide's own, ARGB_8888, is the one offered. */
    var quality: Bitmap.Config = Bitmap.Config.ARGB_8888

    /** Whether each photo shows its file name below it. */
    var showLabels: Boolean = false

    /** Told when a photo is tapped. */
    val listeners: MutableList<PhotoClickListener> = ArrayList()

    /** The context of the screen showing the photos. */
    fun context(): Context = fragment.requireContext()

    /** The item of [photo], at [index] of the strip. */
    fun createItem(index: Int, photo: Photo): PhotoItem = PhotoItem(index, photo)

    /** A photo of the strip, at [index]. */
    data class PhotoItem(val index: Int, val photo: Photo) : IFlexible<PhotoView>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val row = LinearLayout(context)
        val image = ImageView(context)
        image.adjustViewBounds = true
        val height = if (useFixedHeight) imageHeight else ViewGroup.LayoutParams.WRAP_CONTENT
        val width = if (useFixedHeight && ratio > 0f) (imageHeight * ratio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        row.addView(image, LinearLayout.LayoutParams(width, height))
        val label = android.widget.TextView(context)
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.addView(row)
        column.addView(label)
        val divider = View(context)
        val frame = LinearLayout(context)
        frame.addView(column)
        frame.addView(divider, LinearLayout.LayoutParams(style?.dividerHeight ?: 0, ViewGroup.LayoutParams.MATCH_PARENT))
        return PhotoView(frame, image, label, divider)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = currentItems[position] as PhotoItem
        val view = holder as PhotoView
        style?.let { style ->
            ViewHelper.styleBackground(view.image, style.backgroundType, style.shape, style.backgroundColor)
            val last = position == itemCount - 1
            view.divider.visibility = if (style.showDividers && (!last || style.showLastDivider)) View.VISIBLE else View.GONE
            style.dividerColor?.let { view.divider.setBackgroundColor(it.defaultColor) }
        } ?: run { view.divider.visibility = View.GONE }
        view.label.visibility = if (showLabels) View.VISIBLE else View.GONE
        view.label.text = item.photo.url()?.substringAfterLast('/')
        Glide.with(fragment).load(item.photo.asDocument()).apply(AppHelpers.photoOptions(photoStyle)).into(view.image)
        view.itemView.setOnClickListener { ArrayList(listeners).forEach { it.onPhotoClicked(item.index) } }
    }

    /** The view of a photo: the [image], its [label] and the [divider] after it. */
    class PhotoView(view: View, val image: ImageView, val label: android.widget.TextView, val divider: View) :
        FlexibleViewHolder(view)
}
