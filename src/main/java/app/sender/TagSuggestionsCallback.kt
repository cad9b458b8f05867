package app.sender

import android.content.Context
import android.widget.EditText
import app.sender.ProjectFormHelper.InputType
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Starts the tag suggestions of a project form: reads the stored tags, makes the suggestion list
 * of each input and gives them to the form's input views on the main thread. An error is
 * displayed.
 */
class TagSuggestionsCallback(
    context: Context,
    project: Project?,
    inputViews: Map<InputType, EditText>,
) : ProjectFormScreen(context, project, inputViews, ErrorHandler { it.display() }),
    () -> Disposable {

    override fun invoke(): Disposable =
        DataLayer.AppContext.projectData().allTags()
            .map(TagAdapterMapper(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AutoCompleteAdapterBinder(this), ErrorReportConsumer(this))
}
