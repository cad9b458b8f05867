package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.toolbox.target.ConfiguratorUI
import app.ralralix.actions.DetailedReportsCheckListener
import app.ralralix.actions.ExportAllAccessoriesClickListener
import app.ralralix.actions.ExportAllModelsLevel1ClickListener
import app.ralralix.actions.ExportAllPossibilitiesClickListener
import app.ralralix.actions.ExportCurrentAccessoriesClickListener
import app.ralralix.actions.ExportCurrentModelsLevel1ClickListener
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * The configurator's tools panel, shown over the screen: its buttons export the accessories and
 * models (of the product shown or of the whole catalogue), its switch turns the scripts'
 * detailed reports on, and its close button closes the panel.
 */
class RalralixFragment : BaseFragment<RalralixFragment.RalralixView>() {

    /** What the panel's selection of a tool goes to; none is set in the build. */
    var controller: Controller? = null

    /** Takes the panel's selection of a tool. */
    interface Controller {
        /** The tool at [index] is selected. */
        fun setSelectedIndex(index: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ralralix, container, false)
        bindViews(view, savedInstanceState)
        return view
    }

    override fun createViewInternal(containerView: View) = RalralixView(containerView, this)

    /** Runs [action] on the panel's views, when the panel has them. */
    fun withView(action: RalralixView.() -> Unit) = content(action)

    /** The panel's views, bound to their actions. */
    class RalralixView(root: View, private val fragment: RalralixFragment) : FragmentViewContent(root) {
        /** The switch of the scripts' detailed reports. */
        val detailedReports: CompoundButton
            get() = findView(R.id.ralralix_detailed_reports) as CompoundButton

        override fun bindViews(savedState: Bundle?) {
            findView(R.id.ralralix_export_accessories_all).setOnClickListener(ExportAllAccessoriesClickListener(fragment))
            findView(R.id.ralralix_export_accessories_current).setOnClickListener(ExportCurrentAccessoriesClickListener(fragment))
            findView(R.id.ralralix_export_models_all).setOnClickListener(ExportAllModelsLevel1ClickListener(fragment))
            findView(R.id.ralralix_export_models_current).setOnClickListener(ExportCurrentModelsLevel1ClickListener(fragment))
            findView(R.id.ralralix_export_possibilities_all).setOnClickListener(ExportAllPossibilitiesClickListener(fragment))
            detailedReports.isChecked = LocalSettings.FeatureFlags.isEnabled(context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS")
            detailedReports.setOnCheckedChangeListener(DetailedReportsCheckListener(this))
            findView(R.id.ralralix_close).setOnClickListener {
                ConfiguratorControllerImpl.instance.ui.toggleToolbox(ConfiguratorUI.Toolbox.RALRALIX_TOOLS)
            }
        }
    }

    companion object {
        /** A new tools panel. */
        @JvmStatic
        fun newInstance(): RalralixFragment = RalralixFragment()
    }
}
