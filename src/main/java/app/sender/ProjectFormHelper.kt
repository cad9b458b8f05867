/*
 * Builds the project form's text inputs and turns their contents back into project data.
 * initInputs adds EditText fields to a parent view and records each one in a map that the caller
 * owns, keyed by InputType. applyInputsTo, saveTagInput and initSuggestions later read that same
 * map. retrieveTag is the shared step: it compares a field's text with the project's first tag of
 * a category and returns whether the tag changed, together with the tag to keep. A type with no
 * entry in the map is treated as leaving the project's existing tag in place.
 */
package app.sender

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.configurator.launch.SubscriptionHelper
import app.project.state.ProjectHeader
import app.sender.forms.DataLayers
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import text.Pair

/**
 * Project Main Form Helper.
 */
object ProjectFormHelper {

    /**
     * Where to get data for the suggestions list.
     */
    enum class SuggestionKey {
        /**
         * Its single value is the subscription key used by initSuggestions.
         */
        TAGS_SUGGESTIONS
    }

    /**
     * Input fields.
     */
    enum class InputType {
        /**
         * These are the keys of the inputs map. TAGS has no case in createInputField and is
         * rejected there.
         */
        CUSTOMER, LOGIN, NAME, TAGS
    }

    /**
     * Creates the all fields but not the tags ones.
     */
    fun initInputs(
        project: Project,
        inputsKeeper: MutableMap<InputType, EditText>,
        parent: ViewGroup,
        isCreation: Boolean,
        vararg focusListeners: View.OnFocusChangeListener
    ) {
        // When this resource flag is false, only NAME is created, so the tag logic later keeps the
        // project's existing customer and login tags.
        val showCustomerInputs =
            parent.resources.getBoolean(R.bool.enable_project_customer_field)

        createInputField(
            InputType.NAME,
            project,
            inputsKeeper,
            parent,
            isCreation,
            *focusListeners
        )
        // More fields follow NAME here, so its keyboard action moves focus to the next field
        // instead of finishing.
        if (showCustomerInputs) {
            inputsKeeper[InputType.NAME]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        if (showCustomerInputs) {
            createInputField(
                InputType.CUSTOMER,
                project,
                inputsKeeper,
                parent,
                isCreation,
                *focusListeners
            )
            inputsKeeper[InputType.CUSTOMER]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
            // LOGIN is created last, and its keyboard action is not set here.
            createInputField(
                InputType.LOGIN,
                project,
                inputsKeeper,
                parent,
                isCreation,
                *focusListeners
            )
        }
    }

    /**
     * Creates one labelled field for iType and prefills it from the project. It then stores the
     * field's EditText in inputsKeeper under iType, replacing any earlier entry, and appends the
     * view to parent.
     */
    fun createInputField(
        iType: InputType,
        project: Project,
        inputsKeeper: MutableMap<InputType, EditText>,
        parent: ViewGroup,
        isCreation: Boolean,
        vararg focusListeners: View.OnFocusChangeListener
    ) {
        val placeHolderResId: Int
        val preFillText: String
        when (iType) {
            InputType.NAME -> {
                placeHolderResId = R.string.name
                preFillText = project.name()
            }
            InputType.CUSTOMER -> {
                placeHolderResId = R.string.customer
                preFillText = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                    ?.name() ?: ""
            }
            // LOGIN prefill order is the existing login tag name, then the stored user login only
            // when creating, and otherwise empty. For example, a new project with no login tag
            // shows the saved login, while an edited one shows an empty field.
            InputType.LOGIN -> {
                placeHolderResId = R.string.seller
                val sellerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
                val sellerName = sellerTag?.name()
                if (sellerName == null) {
                    if (isCreation) {
                        preFillText = LocalSettings.FeatureFlags.userLogin() ?: ""
                    } else {
                        preFillText = ""
                    }
                } else {
                    preFillText = sellerName
                }
            }
            else -> throw IllegalArgumentException("Unsuported input type : $iType")
        }
        val nameField =
            DataLayers.createField(
                parent,
                AppHelpers.getString(parent.context, placeHolderResId),
                null,
                *focusListeners
            )
        // Only the login field is given the email-address text variation.
        if (iType
            == InputType.LOGIN
        ) {
            nameField.editText().inputType =
                android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        nameField.editText().setText(preFillText)
        // Assigning filters replaces any earlier filters and caps typed input at 50 characters.
        nameField.editText().filters = arrayOf(InputFilter.LengthFilter(50))

        inputsKeeper.put(iType, nameField.editText())
        parent.addView(nameField.view())
    }

    /**
     * @param header Fields to set information in.
     * @param project Fallback if some custom header values are empty.
     * @param inputsHolder user input data
     */
    fun applyInputsTo(
        header: ProjectHeader,
        project: Project,
        inputsHolder: Map<InputType, EditText>
    ) {
        // Starts from the project's values, so fields missing from the map keep them. Below,
        // isPending is only ever raised, never cleared.
        header.fromProject(project)

        // Only NAME is copied in this loop. CUSTOMER and LOGIN go through retrieveTag below, and
        // other keys are ignored.
        for ((key, value) in inputsHolder) {
            when (key) {
                InputType.NAME -> {
                    val newValue = value.text.toString()
                    // The header is marked pending only when the text differs. For example, a
                    // header name and field both reading Kitchen leave isPending as it was.
                    if (header.name != newValue) {
                        header.name = newValue
                        header.isPending = true
                    }
                }
                else -> {
                }
            }
        }

        // customerTag is always overwritten with retrieveTag's tag, even when it has not changed,
        // and the change flag is OR-ed into isPending.
        val customerTagResult = retrieveTag(
            inputsHolder,
            InputType.CUSTOMER,
            LocalTag.ProjectTagCategory.CUSTOMER_NAME,
            project
        )
        header.customerTag = customerTagResult.second
        header.isPending = header.isPending or customerTagResult.first

        // Same step for the login tag.
        val userTagResult = retrieveTag(
            inputsHolder,
            InputType.LOGIN,
            LocalTag.ProjectTagCategory.USER_LOGIN,
            project
        )
        header.userLoginTag = userTagResult.second
        header.isPending = header.isPending or userTagResult.first
    }

    /**
     * @param inputsHolder User input data.
     * @param inputType Target field.
     * @param project [Project] containing this header(customer, seller(login))
     */
    fun saveTagInput(
        inputsHolder: Map<InputType, EditText>,
        inputType: InputType,
        project: Project
    ) {
        // Only CUSTOMER and LOGIN map to tag categories; NAME and TAGS throw.
        val tagCategory: LocalTag.ProjectTagCategory
        when (inputType) {
            InputType.CUSTOMER -> tagCategory = LocalTag.ProjectTagCategory.CUSTOMER_NAME
            InputType.LOGIN -> tagCategory = LocalTag.ProjectTagCategory.USER_LOGIN
            else -> throw IllegalArgumentException("Unsuported project input : $inputType")
        }

        val result = retrieveTag(inputsHolder, inputType, tagCategory, project)
        // The project is written only when a change is reported, and a null tag from an emptied
        // field is passed on as it is.
        if (result.first) {
            project.replaceUniqueTagOfCategory(
                result.second,
                tagCategory
            )
        }
    }

    /**
     * @param inputsHolder User input data.
     * @param inputType Target field.
     * @param tagCategory Target field.
     * @param project [Project] containing this header(customer, seller(login))
     * @return A pair indicating if the field should be updated with new tag, and the new tag.
     */
    fun retrieveTag(
        inputsHolder: Map<InputType, EditText>,
        inputType: InputType,
        tagCategory: LocalTag.ProjectTagCategory,
        project: Project
    ): Pair<Boolean, LocalTag?> {

        // Defaults to no change and no tag, and the mutable pair's fields are filled in below.
        val result = Pair<Boolean, LocalTag?>(false, null)

        val input = inputsHolder[inputType]
        if (input != null) {
            val newValue = input.text.toString()
            val editableTag = project.firstTagOfCategory(tagCategory)
            // Empty text leaves second null, so clearing a field reports a change exactly when the
            // project had a tag of that category.
            if (newValue.isNotEmpty()) {
                // When the name matches, the existing tag object is reused so the comparison below
                // sees no change. For example, an existing tag Acme with input Acme gives false
                // and that tag, while input Acme2 gives true and a new tag.
                if (editableTag == null || editableTag.name() != newValue) {
                    result.second = LocalTag(newValue, tagCategory.dbValue)
                } else {
                    result.second = editableTag
                }
            }
            result.first = editableTag != result.second
        } else {
            // With no field for this type, it reports no change and returns the project's current
            // tag so callers keep it.
            result.first = false
            result.second =
                project.firstTagOfCategory(tagCategory)
        }

        return result
    }

    /**
     * Subscribes to tag suggestions for the inputs.
     */
    fun initSuggestions(
        subscriptionManager: SubscriptionHelper, context: Context,
        project: Project,
        inputsHolder: Map<InputType, EditText>
    ) {
        // Registers a tag suggestions callback that shares the same inputs map the form fields
        // were stored in.
        subscriptionManager.subscribe(
            SuggestionKey.TAGS_SUGGESTIONS,
            TagSuggestionsCallback(context, project, inputsHolder)
        )
    }
}
