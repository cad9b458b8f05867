package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp
import app.configuration.chooser.ConfiguratorControllerImpl
import app.item.factory.DataLayer
import app.project.actions.ConfiguratorProjects
import app.project.actions.ProjectActions
import app.visualization.AddToolRecapFragmentAction
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The configurator's project menu: creates a project of what the configurator shows, saves the
 * shown project, and lists the user's saved projects, each of which it opens in the configurator,
 * copies, merges into the shown project or deletes. The list is read again on each refresh of
 * the projects.
 */
class ToolProjectMenu : Fragment() {

    private var list: LinearLayout? = null
    private var reading: Disposable? = null
    private val refresh: (ControllerApp.Destination) -> Unit = { if (it == ControllerApp.Destination.PROJECTS) readProjects() }

    private val host = ConfiguratorProjects

    private val actions: ProjectActions
        get() = DataLayer.AppContext.projectActions()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tool_project_menu, container, false)
        list = view.findViewById(R.id.tool_project_menu_list)
        view.findViewById<View>(R.id.tool_project_menu_create).setOnClickListener { showCreation() }
        view.findViewById<View>(R.id.tool_project_menu_save).setOnClickListener { save() }
        // The recap of the project shown (its products and total) above the list.
        if (childFragmentManager.findFragmentByTag("tooladdtocart_fragment_tag") == null) {
            childFragmentManager.beginTransaction().also(AddToolRecapFragmentAction).commit()
        }
        AppContextHolder.AnalyticsTracker.listener().addObserver(refresh)
        readProjects()
        return view
    }

    override fun onDestroyView() {
        AppContextHolder.AnalyticsTracker.listener().removeObserver(refresh)
        reading?.dispose()
        list = null
        super.onDestroyView()
    }

    /** Has the configurator's screen ask the name and tags of a project of what it shows, to create it. */
    private fun showCreation() {
        ConfiguratorControllerImpl.instance.showProjectCreationDialog()
    }

    /** Saves the shown project and says so, or asks its name first when it is not stored yet. */
    private fun save() {
        val project = host.currentProject()
        if (project.id() < 0) {
            showCreation()
        } else {
            actions.save(project, true) {
                host.configurator.changes.reset()
                AppContextHolder.AnalyticsTracker.listener().refresh(ControllerApp.Destination.PROJECTS)
                ConfiguratorControllerImpl.instance.dialogs.displayProjectSaved()
            }
        }
    }

    /** Reads the saved projects and lists them, the last updated (or created) first. */
    private fun readProjects() {
        reading?.dispose()
        reading = DataLayer.AppContext.projectData().getProjects(true, null)
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ projects -> showProjects(projects.sortedWith(compareByDescending<Project> { it.lastUpdateDate() }.thenByDescending { it.id() })) }, { it.printStackTrace() })
    }

    private fun showProjects(projects: List<Project>) {
        val list = list ?: return
        list.removeAllViews()
        val inflater = LayoutInflater.from(list.context)
        for (project in projects) {
            val row = inflater.inflate(R.layout.item_tool_project, list, false)
            row.findViewById<TextView>(R.id.item_tool_project_name).text = project.name()
            row.findViewById<TextView>(R.id.item_tool_project_tags).text = project.tags().joinToString(", ") { it.name() }
            row.findViewById<View>(R.id.item_tool_project_open).setOnClickListener { actions.show(project, host) }
            row.findViewById<View>(R.id.item_tool_project_copy).setOnClickListener { actions.copy(project, host) }
            row.findViewById<View>(R.id.item_tool_project_delete).setOnClickListener { actions.delete(project, null) }
            row.findViewById<View>(R.id.item_tool_project_merge).setOnClickListener {
                // Only another project merges into the shown one, once that is stored.
                val current = host.currentProject()
                if (current.id() >= 0 && current.id() != project.id()) {
                    actions.merge(current, listOf(project)) { host.configurator.state.load(it) }
                }
            }
            list.addView(row)
        }
    }

    companion object {
        /** A new project menu. */
        fun newInstance(): ToolProjectMenu = ToolProjectMenu()

        /** The project menu in [fragment]'s children lost the focus: it is closed. */
        fun onFocusLost(fragment: Fragment) {
            val manager = fragment.childFragmentManager
            for (menu in listOfNotNull(manager.findFragmentByTag(MENU_TAG))) {
                manager.beginTransaction().remove(menu).commitNow()
            }
        }

        /** The tag VisualizationMainFragment adds the menu under. */
        private const val MENU_TAG = "tool_project_menu_fragment_tag"
    }
}
