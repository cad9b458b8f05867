package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import app.settings.BaseController.ControllerInstanceKey
import app.settings.HomeController
import app.settings.HomeSlideView
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.model.objects.server.HomePage

/**
 * The grid of the home's slides, in the panel of a button bound to the slides: one tile per
 * slide, showing its photo. A tap on a tile has the home screen (the [HomeSlideView] holding the
 * grid) show that slide.
 */
class HomeSlideGridFragment : BaseFragment<HomeSlideGridFragment.GridViews>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_slide_grid, container, false)
        bindViews(view, savedInstanceState)
        val data = (controllerProvider().getController(ControllerInstanceKey.HOME) as HomeController).data()
        content {
            grid.adapter = SlideAdapter(data.slides)
            grid.setOnItemClickListener { _, _, position, _ ->
                data.slide = data.slides[position]
                (parentFragment as? HomeSlideView)?.clearSelection()
            }
        }
        return view
    }

    override fun createViewInternal(containerView: View): GridViews = GridViews(containerView)

    /** The views of the grid. */
    class GridViews(root: View) : FragmentViewContent(root) {
        /** The tiles of the slides. */
        val grid: GridView by lazy { findView(R.id.fragment_home_slide_grid) as GridView }
    }

    /** The tiles: each slide's photo. */
    private class SlideAdapter(private val slides: List<HomePage>) : BaseAdapter() {
        override fun getCount(): Int = slides.size

        override fun getItem(position: Int): HomePage = slides[position]

        override fun getItemId(position: Int): Long = slides[position].id

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tile = convertView as ImageView? ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_slide, parent, false) as ImageView
            val photo = slides[position].photo()
            if (photo == null) {
                Glide.with(tile.context).clear(tile)
            } else {
                Glide.with(tile.context).load(photo.asDocument()).into(tile)
            }
            return tile
        }
    }

    /** Which button's panel shows the grid. */
    enum class HomeSlideSelectionType {
        /** The primary button's panel. */
        PRIMARY,

        /** The secondary button's panel. */
        SECONDARY,
    }

    companion object {
        /** A new grid of the home's slides. */
        fun newInstance(): HomeSlideGridFragment = HomeSlideGridFragment()
    }
}
