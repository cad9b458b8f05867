package app.client.mobile.android.recap

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/** The lines of a configuration shown in the recap. */
object ConfigurationItems {
    /** The lines of [configuration] of [project]: its furniture, then its accessories and shades. */
    @JvmStatic
    fun itemsOf(configuration: Configuration, project: Project): List<ConfigurationViewItem> =
        ProjectRecapView.classicUsage(configuration, project).items
}
