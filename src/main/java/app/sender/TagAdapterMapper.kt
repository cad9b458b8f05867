/*
 * Sorts stored tags into three dropdown adapters, for the customer, login and tags inputs, keyed
 * by InputType in insertion order. Custom tags already on the screen's project are left out of the
 * tags adapter. The current user's login is appended to the login adapter when no login tag
 * carries it.
 */
package app.sender

import android.widget.ArrayAdapter
import app.sender.ProjectFormHelper.InputType
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Function

class TagAdapterMapper(val screen: ProjectFormScreen) :
    Function<List<LocalTag>, Map<InputType, ArrayAdapter<String>>> {
    override fun apply(t: List<LocalTag>): Map<InputType, ArrayAdapter<String>> {
        val adapters: MutableMap<InputType, ArrayAdapter<String>> = LinkedHashMap()
        adapters[InputType.CUSTOMER] =
            ArrayAdapter(screen.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String>())
        adapters[InputType.LOGIN] =
            ArrayAdapter(screen.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String>())
        adapters[InputType.TAGS] =
            ArrayAdapter(screen.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String>())
        val project: Project? = screen.project
        // Names of the project's custom tags. The list is empty when the screen has no project, so
        // then no custom tag is filtered out.
        val tags: ArrayList<String> = project?.let {
            ArrayList<String>(
                it.tagsOfCategory(
                    ProjectTagCategory.CUSTOM
                ).map { runtimeTag -> runtimeTag.name() }
            )
        }
            ?: ArrayList<String>()
        val userLogin: String? = LocalSettings.FeatureFlags.userLogin()
        // Starts false when no login is set. Otherwise it stays true only until a login tag equal
        // to the user's login is seen.
        var shouldAddCurrentUserLogin = userLogin != null
        for (tag in t) {
            // Tags of other categories are ignored. Duplicate names in t are all added; for
            // example, two customer tags named "A" give two entries.
            if (tag.category() == ProjectTagCategory.CUSTOM.dbValue && !tags.contains(tag.name())) {
                adapters[InputType.TAGS]!!.add(tag.name())
            } else if (tag.category() == ProjectTagCategory.CUSTOMER_NAME.dbValue) {
                adapters[InputType.CUSTOMER]!!.add(tag.name())
            } else if (tag.category() == ProjectTagCategory.USER_LOGIN.dbValue) {
                if (shouldAddCurrentUserLogin && tag.name() == userLogin) {
                    shouldAddCurrentUserLogin = false
                }
                adapters[InputType.LOGIN]!!.add(tag.name())
            }
        }
        if (shouldAddCurrentUserLogin) {
            adapters[InputType.LOGIN]!!.add(userLogin)
        }
        return adapters
    }
}
