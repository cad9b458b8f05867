/*
 * Builds a non-cancelable contact form inside an alert dialog, checks it on request and hands the
 * result to a listener. configureDialog reads boolean resources to decide which sections to show.
 * It inflates each shown section into one vertical layout held by a QuoteFormView, registers each
 * input in that view's per-field maps and pre-fills inputs from values remembered in
 * LocalSettings. checkAndSaveFields later walks the SenderFormField values, checks only those
 * registered in the maps, shows errors in place, remembers accepted values and calls the listener
 * only when all of them pass. emailAddresses is filled in configureDialog and read back by spinner
 * position during checking, so configureDialog must run before checkAndSaveFields.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.interfaces.dialogs.FormResultListener
import com.talrerel.common.android.settings.LocalSettings
import app.sender.ColorResolver
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.AppHelpers
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.Serializable
import java.math.BigDecimal

/**
 * Dialog allowing the user to provide its contact details.
 */
class QuoteFormDialog : BaseDialog() {
    /**
     * Set only at the end of configureDialog and cleared in onDestroyView; while it is null,
     * checkAndSaveFields returns false without checking anything.
     */
    private var formView: QuoteFormView? = null
    /**
     * Receives the form result only when every registered field passes; clearListeners sets it
     * back to null.
     */
    private var resultListener: FormResultListener? = null
    /**
     * Store addresses in the same order as the spinner's real entries, which start at position 1
     * because of the placeholder.
     */
    private val emailAddresses = ArrayList<String>()

    /**
     * Once the listener is dropped here, any later checkAndSaveFields call returns false.
     */
    override fun clearListeners() {
        super.clearListeners()
        resultListener = null
    }

    /**
     * Returns true only when every registered field is valid. It does not stop at the first
     * failure, so every invalid field shows its error at once. Values that passed are written to
     * LocalSettings even when another field fails.
     */
    override fun checkAndSaveFields(): Boolean {
        // Both are needed: the listener receives the result and formView holds the inputs to read.
        if (resultListener == null || formView == null) {
            return false
        }
        val formResult = SenderFormResult()
        var validResult = true

        // Walks every enum value, but the containsKey check skips fields that configureDialog did
        // not register because a resource hid their section.
        for (field in SenderFormField.values()) {
            @Suppress("LiftReturnOrAssignment") // Better readability
            if (formView!!.editTexts.containsKey(field) || formView!!.spinners.containsKey(field)) {
                // isPredefinedList decides which map is read, so a predefined-list field must have
                // been registered as a Spinner, otherwise the !! lookup throws.
                if (field.isPredefinedList) { // Spinner
                    val spinner = formView!!.spinners[field]!!

                    val value: String
                    val index = spinner.selectedItemPosition
                    // The position is wrapped in a BigDecimal only to reuse hasValidValue; for
                    // STORE it passes when the position is above 0, so the placeholder fails.
                    val decimal = BigDecimal.valueOf(index.toLong())
                    if (hasValidValue(field, decimal)) {
                        // Position 0 is the placeholder prompt added in configureDialog, so
                        // position i maps to emailAddresses[i - 1]. For example, position 3 picks
                        // address 2. configureDialog lists only the stores that have both a name
                        // and an address, in the order of store_names and store_mail_address.
                        value = emailAddresses[index - 1]
                    } else {
                        value = ""
                        // The error is drawn on the TextView shown for the current selection,
                        // because a Spinner has no TextInputLayout around it.
                        val view = spinner.selectedView as TextView
                        view.error = ""
                        view.setTextColor(Color.RED)
                        validResult = false
                    }

                    val key = getPreferenceKey(field)
                    key?.let {
                        // The position is remembered whether or not it was valid, so a rejected
                        // placeholder choice is saved as 0 and restored as the placeholder next
                        // time.
                        LocalSettings.putValue(requireContext(), key, index)
                    }

                    // An invalid selection is saved to the result as an empty string.
                    formResult.save(field, value)
                } else { // EditText
                    val fieldView = formView!!.editTexts[field]!!
                    // Fetched before the branches so the error can be set or cleared after either
                    // of them; it requires the edit text to sit two levels under a
                    // TextInputLayout.
                    val layout = formView!!.getTextInputLayout(field)

                    val value: String
                    val errorMessage: String?

                    when (fieldView) {
                        is DecimalEditText -> {
                            var decimal: BigDecimal? = fieldView.getValue(true)
                            // A blank optional decimal field is accepted and left out of the
                            // result. Otherwise a null, zero or negative value is rejected.
                            if (fieldView.text.isNullOrBlank() && !isMandatory(requireContext(), field)) {
                                errorMessage = null
                                decimal = null
                            } else if (hasValidValue(field, decimal)) {
                                errorMessage = null
                            } else {
                                // decimal is set to null on failure so the apply block below is
                                // skipped and nothing is saved to the result or to LocalSettings.
                                errorMessage = getErrorMessage(field)
                                decimal = null
                                validResult = false
                            }
                            // Runs only for an accepted value; for example 12.5 is remembered as
                            // the float 12.5 and saved to the result as the BigDecimal itself.
                            decimal?.apply {
                                val key = getPreferenceKey(field)
                                key?.let {
                                    LocalSettings.putValue(requireContext(), key, toFloat())
                                }
                                formResult.save(field, this)
                            }
                        }

                        else -> {
                            // A null text is treated as empty so the blank test below still works.
                            val text: CharSequence = fieldView.text ?: ""
                            // A blank optional field is accepted and saved as an empty string. A
                            // blank mandatory field goes on to the checks below, and each of them
                            // rejects blank text.
                            val isFieldValid = if (text.isBlank() && !isMandatory(requireContext(), field)) {
                                true
                            } else { // Check everything
                                // Any other field that reaches this branch as a plain edit text
                                // throws, so a new text field needs a case here and in
                                // getErrorMessage.
                                when (field) {
                                    SenderFormField.EMAIL -> {
                                        text.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(
                                            text
                                        ).matches()
                                    }

                                    SenderFormField.PHONE -> {
                                        // Exactly ten characters are required, so ten digits with
                                        // no spaces pass the length test, while the same digits
                                        // written in pairs with spaces, 14 characters, fail before
                                        // the pattern is tried.
                                        text.isNotBlank() && text.length == 10 && Patterns.PHONE.matcher(
                                            text
                                        ).matches()
                                    }

                                    SenderFormField.CITY, SenderFormField.FIRST_NAME, SenderFormField.LAST_NAME, SenderFormField.STREET -> {
                                        text.isNotBlank()
                                    }

                                    SenderFormField.ZIPCODE -> {
                                        // Only the length is checked, not the characters, so any
                                        // five characters pass and four or six fail.
                                        text.length == 5
                                    }

                                    SenderFormField.PROJECT_NAME, SenderFormField.STORE_NAME, SenderFormField.STORE_MANAGER_NAME -> {
                                        text.isNotBlank()
                                    }

                                    else -> throw  IllegalArgumentException("Unsupported field : ${field.name}")
                                }
                            }

                            if (isFieldValid) {
                                value = fieldView.text.toString()
                                errorMessage = null
                            } else {
                                // A rejected field is still saved to the result, as an empty
                                // string.
                                value = ""
                                errorMessage = getErrorMessage(field)
                                validResult = false
                            }
                            val key = getPreferenceKey(field)
                            // Only valid input is remembered, so a rejected entry keeps the
                            // previously remembered value.
                            if (isFieldValid) key?.let {
                                LocalSettings.putValue(requireContext(), key, value)
                            }

                            formResult.save(field, value)
                        }
                    }
                    // Setting null clears an error left on the layout by an earlier attempt.
                    layout.error = errorMessage
                }
            }
        }

        // Propagate success callback if it's a success
        if (validResult) {
            // The !! requires dialogKey() to return a value here; the listener is reached only on
            // full success.
            resultListener!!.onResult(dialogKey()!!, formResult)
        }

        return validResult
    }

    /**
     * Must be called before checkAndSaveFields can return true, since a missing listener makes it
     * return false.
     */
    fun setResultListener(listener: FormResultListener) {
        this.resultListener = listener
    }

    /**
     * After the maps are cleared and the reference dropped, checkAndSaveFields returns false until
     * configureDialog runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        formView?.free()
        formView = null
    }

    @SuppressLint("InflateParams")
    override fun configureDialog(builder: AlertDialog.Builder) {
        // Back presses and taps outside the dialog do not dismiss it.
        isCancelable = false
        val inflater = LayoutInflater.from(activity)
        // A ScrollView takes one child, so every section goes into a single vertical LinearLayout
        // placed inside it.
        val view = ScrollView(context)
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        view.addView(linearLayout, ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        ))
        // This local shadows the field; it is stored into the field only at the end, once every
        // section is built.
        val formView = QuoteFormView(view, linearLayout)
        // Restarts the shared title color cycle, so the first section's title always gets the
        // first color.
        QuoteFormView.resetIndex()

        // Grab all reference to EditText to set the imeDone or ImeNext to them properly
        val editTextsToSetIme = ArrayList<EditText>()

        // Load array values
        emailAddresses.addAll(
            resources.getStringArray(R.array.store_mail_address)
                .take(resources.getStringArray(R.array.store_names).size)
        )

        // Addresses were cut to the number of store names, and the names below are cut to the
        // number of addresses, so both lists end with the same length. For example, 4 names and 3
        // addresses give 3 of each and a spinner of 4 entries. The section appears only when at
        // least one pair exists.
        if (emailAddresses.isNotEmpty()) {
            val spinner = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_store_chooser,
                R.id.fragment_store_form_title_store_chooser,
                R.string.choose_store
            )
                .findViewById<Spinner>(R.id.fragment_store_form_store_chooser)
            // Registers the spinner under STORE so checkAndSaveFields checks it by position.
            formView.addField(SenderFormField.STORE, spinner)

            // add fake prefix
            @Suppress("RemoveExplicitTypeArguments") val storeNames =
                arrayOf<String>(AppHelpers.getString(formView, R.string.sentence_warning_empty_store)).toMutableList()
            // The placeholder sits at position 0, ahead of the real store names, so store
            // positions start at 1. Only the names that have an address are listed.
            storeNames.addAll(formView.resources.getStringArray(R.array.store_names).take(emailAddresses.size))

            // Built from the list that already holds the placeholder first, so adapter positions
            // match the spinner positions used in checkAndSaveFields.
            val adapter = ArrayAdapter<String>(formView.context, android.R.layout.simple_spinner_item).apply {
                addAll(storeNames)
            }

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter

            // Load preference
            var index = 0
            val key = getPreferenceKey(SenderFormField.STORE)
            key?.let {
                index = LocalSettings.getInt(formView.context, key)
            }

            // A saved position past the end of the current list falls back to the placeholder at
            // 0; for example, a saved 5 with 4 entries shows position 0.
            spinner.setSelection(if (index >= storeNames.size) 0 else index)
        }

        // Each section below is added only when its boolean resource is true, and the order of
        // these blocks sets both the display order and the IME focus order.
        val isStoreNameDisplayed = resources.getBoolean(R.bool.quote_form_store_name_display)
        val isStoreManagerNameDisplayed = resources.getBoolean(R.bool.quote_form_store_manager_name_display)

        if (isStoreNameDisplayed || isStoreManagerNameDisplayed) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_store,
                R.id.fragment_store_form_title_store,
                R.string.store
            )

            // Both name inputs come from one layout, so an input that is turned off is removed
            // from its parent rather than left empty on screen.
            val storeName = sectionView.findViewById<EditText>(R.id.fragment_store_form_store_name)
            if (isStoreNameDisplayed) {
                formView.addField(SenderFormField.STORE_NAME, storeName)
                // Load preference
                val key = getPreferenceKey(SenderFormField.STORE_NAME)
                key?.let {
                    storeName.setText(LocalSettings.getString(formView.context, key))
                }
                editTextsToSetIme.add(storeName)
            } else {
                (storeName.parent as ViewGroup?)?.removeView(storeName)
            }

            val storeManagerName = sectionView.findViewById<EditText>(R.id.fragment_store_form_store_manager_name)
            if (isStoreManagerNameDisplayed) {
                formView.addField(SenderFormField.STORE_MANAGER_NAME, storeManagerName)
                // Load preference
                val key = getPreferenceKey(SenderFormField.STORE_MANAGER_NAME)
                key?.let {
                    storeManagerName.setText(LocalSettings.getString(formView.context, key))
                }
                editTextsToSetIme.add(storeManagerName)
            } else {
                (storeManagerName.parent as ViewGroup?)?.removeView(storeManagerName)
            }
        }

        if (resources.getBoolean(R.bool.quote_form_project_name_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_project_name,
                R.id.fragment_store_form_title_project_name,
                R.string.project
            )
            val projectName = sectionView.findViewById<EditText>(R.id.fragment_store_form_project_name)
            // PROJECT_NAME has a preference key of null, so the block below never pre-fills it.
            formView.addField(SenderFormField.PROJECT_NAME, projectName)
            // Load preference
            val key = getPreferenceKey(SenderFormField.PROJECT_NAME)
            key?.let {
                projectName.setText(LocalSettings.getString(formView.context, key))
            }

            editTextsToSetIme.add(projectName)
        }

        if (resources.getBoolean(R.bool.quote_form_room_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_room,
                R.id.fragment_store_form_title_room_surface,
                R.string.room_surface
            )
            // Looked up as a DecimalEditText so checkAndSaveFields takes the decimal path for this
            // field.
            val roomSurface = sectionView.findViewById<DecimalEditText>(R.id.fragment_store_form_room_surface)
            formView.addField(SenderFormField.ROOM_SURFACE, roomSurface)
            // Load Preference
            val key = getPreferenceKey(SenderFormField.ROOM_SURFACE)
            key?.let {
                val surface = LocalSettings.getFloat(formView.context, key)
                // The float goes through its string form, so 12.5f becomes the BigDecimal 12.5
                // with only the digits the float prints.
                roomSurface.setValue(surface.toString().toBigDecimal())
            }

            editTextsToSetIme.add(roomSurface)
        }

        if (resources.getBoolean(R.bool.quote_form_name_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_name,
                R.id.fragment_store_form_title_name,
                R.string.name
            )
            val firstName = sectionView.findViewById<EditText>(R.id.fragment_store_form_first_name)
            formView.addField(SenderFormField.FIRST_NAME, firstName)
            // Load Preference
            var key = getPreferenceKey(SenderFormField.FIRST_NAME)
            key?.let {
                firstName.setText(LocalSettings.getString(formView.context, it))
            }

            editTextsToSetIme.add(firstName)

            val lastName = sectionView.findViewById<EditText>(R.id.fragment_store_form_last_name)
            formView.addField(SenderFormField.LAST_NAME, lastName)

            // key is reused for the second field of the section.
            key = getPreferenceKey(SenderFormField.LAST_NAME)
            // Load Preference
            key?.let {
                lastName.setText(LocalSettings.getString(formView.context, it))
            }

            editTextsToSetIme.add(lastName)
        }

        if (resources.getBoolean(R.bool.quote_form_email_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_email,
                R.id.fragment_store_form_title_email,
                R.string.email
            )
            val email = sectionView.findViewById<EditText>(R.id.fragment_store_form_email)
            // Registering under EMAIL makes checkAndSaveFields test the text against
            // Patterns.EMAIL_ADDRESS.
            formView.addField(SenderFormField.EMAIL, email)
            // Load Preference
            val key = getPreferenceKey(SenderFormField.EMAIL)
            key?.let {
                email.setText(LocalSettings.getString(formView.context, key))
            }

            editTextsToSetIme.add(email)
        }

        if (resources.getBoolean(R.bool.quote_form_phone_number_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_phone,
                R.id.fragment_store_form_title_phone,
                R.string.phone_number
            )
            val phone = sectionView.findViewById<EditText>(R.id.fragment_store_form_phone)
            // Registering under PHONE makes checkAndSaveFields require exactly ten characters
            // matching Patterns.PHONE.
            formView.addField(SenderFormField.PHONE, phone)
            // Load preference
            val key = getPreferenceKey(SenderFormField.PHONE)
            key?.let {
                phone.setText(LocalSettings.getString(formView.context, key))
            }

            editTextsToSetIme.add(phone)
        }

        if (resources.getBoolean(R.bool.quote_form_address_display)) {
            val sectionView = formView.addSection(
                inflater,
                R.layout.dialog_quote_form_address,
                R.id.fragment_store_form_title_address,
                R.string.address
            )
            val streetEditText = sectionView.findViewById<EditText>(R.id.fragment_store_form_address_street)
            // Street, postal code and city share one section and one error message, but each is
            // checked and remembered on its own.
            formView.addField(SenderFormField.STREET, streetEditText)
            // Load preference
            var key = getPreferenceKey(SenderFormField.STREET)
            key?.let {
                streetEditText.setText(LocalSettings.getString(formView.context, it))
            }

            editTextsToSetIme.add(streetEditText)

            val postalCode = sectionView.findViewById<EditText>(R.id.fragment_store_form_address_zipcode)
            formView.addField(SenderFormField.ZIPCODE, postalCode)
            // load preference
            key = getPreferenceKey(SenderFormField.ZIPCODE)
            key?.let {
                postalCode.setText(LocalSettings.getString(formView.context, it))
            }

            editTextsToSetIme.add(postalCode)

            val city = sectionView.findViewById<EditText>(R.id.fragment_store_form_address_city)
            formView.addField(SenderFormField.CITY, city)
            // load preference
            key = getPreferenceKey(SenderFormField.CITY)
            key?.let {
                city.setText(LocalSettings.getString(formView.context, it))
            }

            editTextsToSetIme.add(city)
        }

        if (resources.getBoolean(R.bool.cart_store_form_display_validation_text)) {
            // Inflated straight into the container after all other sections, so this text always
            // comes last in the form.
            val validationTextView = inflater.inflate(R.layout.dialog_quote_form_validation_text, formView.container)
            val titleView = validationTextView.findViewById<TextView>(R.id.fragment_store_form_title_validation)
            titleView.setText(R.string.cart_phone_and_store_validation)
        }

        val count = editTextsToSetIme.size
        // For example, with three inputs, the first two get Next and send focus to the following
        // input, and the third gets Done; a single input gets Done.
        editTextsToSetIme.forEachIndexed { index, editText ->
            if (index >= count - 1) {
                editText.imeOptions = EditorInfo.IME_ACTION_DONE // Set IME done
            } else { // set IME action next
                // Focus moves in the order inputs were added to the list, which matches the order
                // the sections were built above.
                editText.nextFocusDownId = editTextsToSetIme[index + 1].id
                editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }

        // Publishing the view only now means checkAndSaveFields sees either no form or a fully
        // built one.
        this.formView = formView
        builder.setView(view)
    }

    /**
     * Only STORE and ROOM_SURFACE are handled, and any other field throws. For STORE, position 0
     * fails and 2 passes. For ROOM_SURFACE the value is compared as a double, so 0.5 passes while
     * 0 and -3 fail.
     */
    private fun hasValidValue(field: SenderFormField, decimal: BigDecimal?): Boolean {
        return when (field) {
            SenderFormField.STORE -> {
                decimal != null && decimal.toInt() > 0
            }

            SenderFormField.ROOM_SURFACE -> {
                decimal != null && decimal.toDouble() > 0
            }

            else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
        }
    }

    /**
     * Fields in one section share a message; for example street, zipcode and city all give the
     * address warning. STORE is not listed and would throw, but the spinner branch never calls
     * this.
     */
    private fun getErrorMessage(field: SenderFormField): String {
        return when (field) {
            SenderFormField.STORE_NAME, SenderFormField.STORE_MANAGER_NAME -> AppHelpers.getString(this, R.string.sentence_warning_empty_name)
            SenderFormField.FIRST_NAME -> AppHelpers.getString(this, R.string.sentence_warning_empty_fname)
            SenderFormField.LAST_NAME -> AppHelpers.getString(this, R.string.sentence_warning_empty_lname)
            SenderFormField.STREET, SenderFormField.ZIPCODE, SenderFormField.CITY -> AppHelpers.getString(this, R.string.sentence_warning_empty_address)
            SenderFormField.PHONE -> AppHelpers.getString(this, R.string.sentence_warning_empty_phone)
            SenderFormField.EMAIL -> AppHelpers.getString(this, R.string.error_bad_email)
            SenderFormField.PROJECT_NAME -> AppHelpers.getString(this, R.string.sentence_warning_empty_project_name)
            SenderFormField.ROOM_SURFACE -> AppHelpers.getString(this, R.string.sentence_warning_empty_room_surface)
            else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
        }
    }

    /**
     * Holds the form container plus per-field maps of inputs; checkAndSaveFields reads inputs only
     * through these maps.
     */
    private class QuoteFormView(view: View, content: LinearLayout) : FragmentViewContent(view) {
        val container = content
        val editTexts = mutableMapOf<SenderFormField, TalrerelEditText>()
        val spinners = mutableMapOf<SenderFormField, Spinner>()

        /**
         * Clears only the maps; the views stay attached to the ScrollView.
         */
        override fun free() {
            editTexts.clear()
            spinners.clear()
        }

        fun addSection(
            inflater: LayoutInflater,
            @LayoutRes layoutId: Int,
            @IdRes titleId: Int,
            @StringRes title: Int
        ): View {
            // With a non-null root, inflate attaches the layout to container and returns container
            // itself. The returned view and the title lookup below therefore search the whole
            // form, so ids must be unique across section layouts.
            val currentView = inflater.inflate(layoutId, container)
            val context = container.context
            val sectionView = currentView.findViewById<TextView>(titleId)
            sectionView.setTextColor(
                ColorResolver.getColor(
                    context,
                    nextColor()
                )
            )
            sectionView.text = AppHelpers.capitalizeTitle(AppHelpers.getString(this, title))

            return currentView
        }

        /**
         * Takes Any so that both edit texts and spinners fit; any other type throws.
         */
        fun addField(field: SenderFormField, view: Any) {
            if (view is EditText) {
                // Any EditText registered here must be an TalrerelEditText, or the cast throws
                // ClassCastException.
                editTexts[field] = view as TalrerelEditText
                // The label becomes the TextInputLayout hint, with an asterisk added by
                // getFieldLabel for mandatory fields; a field with no label keeps the hint it
                // already has.
                getFieldLabel(context, field)?.apply {
                    getTextInputLayout(field).hint = this
                }
            } else if (view is Spinner) {
                spinners[field] = view
            } else {
                throw IllegalArgumentException("Unrecognized class : ${view.javaClass.simpleName}")
            }
        }

        /**
         * The TextInputLayout must be the edit text's grandparent, or the cast throws; the !! also
         * throws for an unregistered field.
         */
        fun getTextInputLayout(field: SenderFormField): TextInputLayout {
            return editTexts[field]!!.parent.parent as TextInputLayout
        }

        companion object {
            /**
             * Shared by every dialog instance because it lives in a companion object; resetIndex
             * starts it again from 0.
             */
            private var colorIndex: Int = 0

            @ColorRes
            private val colors = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            @ColorRes
            fun nextColor(): Int {
                // With five colors, the sixth section wraps back to the first, since 5 % 5 = 0.
                return colors[colorIndex++ % colors.size]
            }

            fun resetIndex() {
                colorIndex = 0
            }
        }
    }

    companion object {
        /**
         * Stores the key, title, positive button text and a false destructive flag in the
         * arguments bundle under these string keys.
         */
        fun newInstance(key: Serializable, title: String, positiveText: String): QuoteFormDialog {
            val dialog = QuoteFormDialog()
            val args = Bundle()
            args.putSerializable("DialogKey", key)
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", title)
            args.putString("PositiveTextKey", positiveText)

            dialog.arguments = args
            return dialog
        }

        /**
         * The !! on category makes a field without one throw. In the STORE category only the two
         * name fields read a resource; any other field there counts as mandatory.
         */
        fun isMandatory(context: Context, field: SenderFormField): Boolean {
            return when (field.category!!) {
                SenderFormCategory.STORE -> when (field) {
                    SenderFormField.STORE_NAME -> context.resources.getBoolean(R.bool.quote_form_store_name_mandatory)
                    SenderFormField.STORE_MANAGER_NAME -> context.resources.getBoolean(R.bool.quote_form_store_manager_name_mandatory)
                    else -> true // Considered as mandatory by default
                }

                SenderFormCategory.PROJECT -> context.resources.getBoolean(R.bool.quote_form_project_name_mandatory)
                SenderFormCategory.ROOM -> context.resources.getBoolean(R.bool.quote_form_room_mandatory)
                SenderFormCategory.NAME -> context.resources.getBoolean(R.bool.quote_form_name_mandatory)
                SenderFormCategory.EMAIL -> context.resources.getBoolean(R.bool.quote_form_email_mandatory)
                SenderFormCategory.PHONE -> context.resources.getBoolean(R.bool.quote_form_phone_number_mandatory)
                SenderFormCategory.ADDRESS -> context.resources.getBoolean(R.bool.quote_form_address_mandatory)
            }
        }

        /**
         * For fields that get null here, such as PROJECT_NAME, values are neither pre-filled nor
         * remembered, because every read and write goes through key?.let.
         */
        fun getPreferenceKey(field: SenderFormField): String? {
            return when (field) {
                SenderFormField.STORE -> "LAST_SELECTED_STORE"
                SenderFormField.STORE_NAME -> "LAST_STORE_NAME"
                SenderFormField.STORE_MANAGER_NAME -> "LAST_STORE_MANAGER_NAME"
                SenderFormField.FIRST_NAME -> "LAST_FIRST_NAME"
                SenderFormField.LAST_NAME-> "LAST_LAST_NAME"
                SenderFormField.PHONE -> "LAST_PHONE_NUMBER"
                SenderFormField.EMAIL -> "LAST_EMAIL"
                SenderFormField.STREET -> "LAST_ADDRESS_STREET"
                SenderFormField.ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
                SenderFormField.CITY -> "LAST_ADDRESS_CITY"
                SenderFormField.ROOM_SURFACE -> "LAST_ROOM_SURFACE"
                else -> null
            }
        }

        /**
         * Returns null for fields with no label, such as STORE. A mandatory field's label gets a
         * trailing asterisk, so the same text shows a different hint when the mandatory resource
         * changes.
         */
        fun getFieldLabel(context: Context, field: SenderFormField): String? {
            val labelId: Int? = when (field) {
                SenderFormField.PROJECT_NAME -> R.string.project
                SenderFormField.FIRST_NAME -> R.string.firstname
                SenderFormField.LAST_NAME -> R.string.name
                SenderFormField.PHONE -> R.string.phone_number
                SenderFormField.EMAIL -> R.string.email
                SenderFormField.STREET -> R.string.street
                SenderFormField.ZIPCODE -> R.string.postal_code
                SenderFormField.CITY -> R.string.city
                SenderFormField.ROOM_SURFACE -> R.string.room_surface
                SenderFormField.STORE_NAME -> R.string.store_name
                SenderFormField.STORE_MANAGER_NAME -> R.string.store_manager_name
                else -> null
            }

            return (labelId?.let {
                AppHelpers.getString(context, it).run {
                    if (isMandatory(context, field)) {
                        "$this*"
                    } else {
                        this
                    }
                }
            })
        }
    }
}
