package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/**
 * The configurator's shade categories toolbox: lists the categories of the shades on the
 * chooser's configuration; the one tapped becomes the selected shade category (the top banner's
 * recap shows it) and the toolbox closes.
 */
class ToolShadeCategoryChooser : Fragment() {
    private var chooser: ConfigurationViewCategoryChooser? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        for (category in categories()) {
            list.addView(TextView(inflater.context).apply {
                text = category.name()
                setOnClickListener { ConfiguratorControllerImpl.instance.ui.onBannerShadeCategorySelected(category) }
            })
        }
        return list
    }

    /** The categories of the shades on the chooser's configuration, each once, in their order. */
    private fun categories(): List<ShadeCategory> =
        chooser?.configuration?.shades()?.values.orEmpty().flatMap { it.shadeCategories() }.distinctBy { it.id() }

    companion object {
        /** A new toolbox listing the shade categories of [chooser]'s configuration. */
        @JvmStatic
        fun newInstance(chooser: ConfigurationViewCategoryChooser): ToolShadeCategoryChooser =
            ToolShadeCategoryChooser().also { it.chooser = chooser }
    }
}
