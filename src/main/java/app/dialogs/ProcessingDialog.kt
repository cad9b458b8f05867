/*
 * Runs a confirm, wait and result flow for one background job inside an alert dialog. newInstance
 * packs every label, the job identifier and the auto-start flag into the arguments.
 * configureDialog inflates three containers and wires their buttons, and updateViewState shows the
 * container that matches currentStep. startProcessing asks the listener to begin, and the host
 * later calls endProcessingWithError or endProcessingWithResult, which move currentStep to ERROR
 * or RESULTS and redraw. currentStep, resultMessage and resultValue survive recreation through the
 * saved state, and a pause during processing notifies the listener and drops back to START.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ColorResolver
import app.sender.ViewAnimator
import app.ui.switchmap.ProcessingCallback
import com.talrerel.osmose.android.burov.R
import java.io.Serializable

/**
 * Dialog that handles a processing phase of the application.
 * Has a confirmation step, a waiting step and either one of a success or failed step.
 */
class ProcessingDialog : BaseDialog() {

    /**
     * Set through setProcessingListener and cleared in clearListeners. Every callback casts it to
     * ProcessingCallback, so the object passed in must also be a ProcessingCallback.
     */
    private var processingListener: ProcessingDialogListener? = null

    /**
     * The three containers are found in configureDialog and force-unwrapped in updateViewState, so
     * updateViewState may only run after configureDialog has inflated the view.
     */
    private var confirmationContainer: View? = null

    private var waitingContainer: View? = null

    private var resultContainer: View? = null
    private var resultContainerSuccessButton: View? = null
    private var resultMessageText: TextView? = null

    /**
     * Selects which container updateViewState shows. It is restored in onCreate together with
     * resultMessage and resultValue.
     */
    private var currentStep: ProcessingSteps = ProcessingSteps.START

    /**
     * Text shown in resultMessageText for both ERROR and RESULTS. It stays "" until one of the
     * endProcessing methods sets it.
     */
    private var resultMessage: String = ""

    /**
     * Passed to onResultsValidated when the user confirms a successful result. It is never
     * reported for ERROR.
     */
    private var resultValue: String = ""

    /**
     * A boolean indicating whether this dialog should start processing on its own or wait
     * for a user interaction ;
     */
    private val autoStartDelegate: Boolean by lazy { arguments?.getBoolean(BUNDLE_KEY_AUTO_START) ?: false }

    /**
     * Has no members; the dialog only calls methods on a listener after casting it to
     * ProcessingCallback.
     */
    public interface ProcessingDialogListener

    /**
     * START shows the confirmation, PROCESSING the waiting container, and RESULTS and ERROR the
     * result container, with the confirm button hidden for ERROR.
     */
    enum class ProcessingSteps {
        ERROR, PROCESSING, RESULTS, START
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each value is read only when its key is present, so a fresh dialog with a null bundle
        // starts at START with empty strings. The !! on getString relies on onSaveInstanceState
        // always writing a non-null String.
        currentStep = if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_STATE_SAVING_KEY)) {
            savedInstanceState.getSerializable(CURRENT_STATE_SAVING_KEY) as ProcessingSteps
        } else ProcessingSteps.START

        resultMessage = if (savedInstanceState != null && savedInstanceState.containsKey(RESULT_MESSAGE_SAVING_KEY)) {
            savedInstanceState.getString(RESULT_MESSAGE_SAVING_KEY)!!
        } else ""

        resultValue = if (savedInstanceState != null && savedInstanceState.containsKey(RESULT_VALUE_SAVING_KEY)) {
            savedInstanceState.getString(RESULT_VALUE_SAVING_KEY)!!
        } else ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The enum is Serializable, which is what lets onCreate read it back with getSerializable
        // and a cast.
        outState.putSerializable(CURRENT_STATE_SAVING_KEY, currentStep)
        outState.putString(RESULT_MESSAGE_SAVING_KEY, resultMessage)
        outState.putString(RESULT_VALUE_SAVING_KEY, resultValue)
    }

    override fun onPause() {
        super.onPause()
        // Processing is not kept across a pause: the listener is told that the job with this
        // identifier paused, and the step falls back to START. onStart then either restarts the
        // job (auto-start) or shows the confirmation again.
        when (currentStep) {
            ProcessingSteps.PROCESSING -> {
                (processingListener!! as ProcessingCallback).onProcessingPaused(
                        dialogKey!!,
                        arguments!!.getString(BUNDLE_KEY_PROCESSING_IDENTIFIER))
                currentStep = ProcessingSteps.START
            }
            ProcessingSteps.START, ProcessingSteps.RESULTS, ProcessingSteps.ERROR, null -> {}
        }
    }

    fun setProcessingListener(listener: ProcessingDialogListener?) {
        this.processingListener = listener
    }

    override fun onStart() {
        super.onStart()
        // With autoStart true on a first start, the dialog goes straight to the waiting container
        // and the confirmation is never seen. After recreation at RESULTS, currentStep is RESULTS,
        // so only the view is redrawn.
        if (currentStep == ProcessingSteps.START && autoStartDelegate) {
            startProcessing()
        } else {
            updateViewState()
        }
    }

    override fun clearListeners() {
        super.clearListeners()
        processingListener = null
    }

    override fun configureDialog(builder: AlertDialog.Builder) {
        // Every labelled view takes its text from arguments written by newInstance. The
        // arguments!! means the dialog must be created with those arguments set.
        val dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_processing, null, false)

        val arguments = this.arguments
        confirmationContainer = dialogView.findViewById(R.id.dialog_processing_confirmation_container)
        dialogView.findViewById<TextView>(R.id.dialog_processing_confirm_message)
                .text = arguments!!.getString(BUNDLE_KEY_CONFIRMATION_MESSAGE)

        dialogView.findViewById<TextView>(R.id.dialog_processing_confirm_negative).apply {
            text = arguments.getString(BUNDLE_KEY_CONFIRMATION_NEGATIVE)

            setOnClickListener {
                // Closes the dialog without telling the listener anything.
                dismiss()
            }
        }

        dialogView.findViewById<TextView>(R.id.dialog_processing_confirm_positive).apply {
            text = arguments.getString(BUNDLE_KEY_CONFIRMATION_POSITIVE)

            setOnClickListener {
                // Starts the job, or closes the dialog if no listener is set.
                startProcessing()
            }
        }

        waitingContainer = dialogView.findViewById(R.id.dialog_processing_waiting_container)
        dialogView.findViewById<TextView>(R.id.dialog_processing_waiting_message)
                .text = arguments.getString(BUNDLE_KEY_WAITING_MESSAGE)

        resultContainer = dialogView.findViewById(R.id.dialog_processing_result_container)

        resultContainerSuccessButton = dialogView.findViewById<TextView>(R.id.dialog_processing_result_button_confirm)
                .apply {
                    text = arguments.getString(BUNDLE_KEY_RESULT_CONFIRM)

                    setOnClickListener {
                        // Reports resultValue to the listener and then closes the dialog.
                        validateResults()
                    }
                }

        resultMessageText = dialogView.findViewById<TextView>(R.id.dialog_processing_result_message)

        dialogView.findViewById<TextView>(R.id.dialog_processing_result_button_dismiss).apply {
            text = arguments.getString(BUNDLE_KEY_RESULT_CLOSE)

            setOnClickListener {
                // Closes the dialog without reporting resultValue.
                dismiss()
            }
        }

        builder.setView(dialogView)

    }

    /**
     * Each branch sets cancelability and then fades the containers so that only the one for the
     * current step is shown. START and null use a duration of 0, so opening or restoring the
     * dialog shows the confirmation at once instead of animating it in.
     */
    private fun updateViewState() {

        when (currentStep) {
            ProcessingSteps.ERROR -> {
                // ERROR colours the message red and sets the confirm button to GONE, so only the
                // close button is left.
                isCancelable = true
                resultMessageText!!.text = resultMessage
                resultMessageText!!.setTextColor(
                        ColorResolver.getColor(requireContext(), R.color.red_400)
                )

                // mustBeInvisible keeps a faded-out container's place, so the dialog keeps its size
                // from step to step.
                with(ViewAnimator.of(confirmationContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }

                with(ViewAnimator.of(waitingContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }

                resultContainerSuccessButton!!.visibility = View.GONE
                ViewAnimator.of(resultContainer!!, AnimationStyle.ALPHA_IN).start()
            }

            ProcessingSteps.PROCESSING -> {
                // Not cancelable while waiting, so back or an outside touch cannot close it
                // mid-job. The step then leaves PROCESSING only through the endProcessing methods
                // or onPause.
                isCancelable = false
                with(ViewAnimator.of(confirmationContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }

                ViewAnimator.of(waitingContainer!!, AnimationStyle.ALPHA_IN).start()

                with(ViewAnimator.of(resultContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }
            }

            ProcessingSteps.RESULTS -> {
                isCancelable = true
                resultMessageText!!.text = resultMessage
                resultMessageText!!.setTextColor(
                        ColorResolver.getColor(requireContext(), R.color.primaryTextColor)
                )

                with(ViewAnimator.of(confirmationContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }

                with(ViewAnimator.of(waitingContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    start()
                }

                // Reset to VISIBLE because the ERROR branch sets the same view to GONE.
                resultContainerSuccessButton!!.visibility = View.VISIBLE
                ViewAnimator.of(resultContainer!!, AnimationStyle.ALPHA_IN).start()
            }

            ProcessingSteps.START -> {
                isCancelable = true
                with(ViewAnimator.of(confirmationContainer!!, AnimationStyle.ALPHA_IN)) {
                    duration = 0L
                    start()
                }
                with(ViewAnimator.of(waitingContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    duration = 0L
                    start()
                }
                with(ViewAnimator.of(resultContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    duration = 0L
                    start()
                }
            }

            // Same as START: the confirmation is shown at once and the other containers are
            // hidden.
            null -> {
                isCancelable = true
                with(ViewAnimator.of(confirmationContainer!!, AnimationStyle.ALPHA_IN)) {
                    duration = 0L
                    start()
                }
                with(ViewAnimator.of(waitingContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    duration = 0L
                    start()
                }
                with(ViewAnimator.of(resultContainer!!, AnimationStyle.ALPHA_OUT)) {
                    mustBeInvisible = true
                    duration = 0L
                    start()
                }
            }
        }


    }

    private fun startProcessing() {
        // Without a listener nothing can run the job, so the dialog just closes. currentStep is
        // set before the callback, so a result reported from inside onProcessingStarted is not
        // overwritten with PROCESSING.
        processingListener?.let {
            currentStep = ProcessingSteps.PROCESSING
            (processingListener!! as ProcessingCallback).onProcessingStarted(
                    dialogKey!!,
                    arguments!!.getString(BUNDLE_KEY_PROCESSING_IDENTIFIER))
            updateViewState()
        } ?: dismiss()
    }

    /**
     * State is assigned on the calling thread, and only the redraw is posted to the UI thread. If
     * the dialog is not resumed, it is closed instead, with state loss allowed because its state
     * may already have been saved.
     */
    public fun endProcessingWithError(errorMessage: String) {
        if (isResumed) {
            this.resultMessage = errorMessage
            currentStep = ProcessingSteps.ERROR

            activity!!.runOnUiThread {
                updateViewState()
            }

        } else {
            dismissAllowingStateLoss()
        }
    }

    public fun endProcessingWithResult(resultMessage: String, resultValue: String) {
        if (isResumed) {
            this.resultValue = resultValue
            currentStep = ProcessingSteps.RESULTS
            this.resultMessage = resultMessage

            // With auto-start there is no result screen: validateResults reports the value and
            // closes the dialog straight away.
            if (autoStartDelegate) {
                activity!!.runOnUiThread {
                    validateResults()
                }
            } else {
                activity!!.runOnUiThread {
                    updateViewState()
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun validateResults() {
        // For ERROR nothing is reported, and dismiss runs in every case.
        if (currentStep != ProcessingSteps.ERROR) {
            (processingListener!! as ProcessingCallback).onResultsValidated(dialogKey!!, resultValue)
        }
        dismiss()
    }

    companion object {

        /**
         * Keys for the arguments written by newInstance. The three SAVING keys below them are used
         * only for the saved instance state.
         */
        private const val BUNDLE_KEY_DIALOG = "DialogKey"
        private const val BUNDLE_KEY_TITLE = "TitleKey"
        private const val BUNDLE_KEY_CONFIRMATION_MESSAGE = "ConfirmationMessageKey"
        private const val BUNDLE_KEY_CONFIRMATION_NEGATIVE = "ConfirmationNegativeKey"
        private const val BUNDLE_KEY_CONFIRMATION_POSITIVE = "ConfirmationPositiveKey"
        private const val BUNDLE_KEY_WAITING_MESSAGE = "WaitingMessageKey"
        private const val BUNDLE_KEY_RESULT_CLOSE = "RESULT_CLOSE_KEY"
        private const val BUNDLE_KEY_RESULT_CONFIRM = "RESULT_CONFIRM_KEY"
        private const val BUNDLE_KEY_PROCESSING_IDENTIFIER = "ProcessingIdentifierKey"
        private const val BUNDLE_KEY_AUTO_START = "AutoStartKey"
        private const val CURRENT_STATE_SAVING_KEY = "CURRENT_STATE_SAVING_KEY"
        private const val RESULT_MESSAGE_SAVING_KEY = "RESULT_MESSAGE_SAVING_KEY"
        private const val RESULT_VALUE_SAVING_KEY = "RESULT_VALUE_SAVING_KEY"

        /**
         * Creates a new instance of [ProcessingDialog], whose arguments have been correctly set.
         *
         * @param key A key to identify this dialog's content.
         * @param processingId as String, the identifier for the processing process related to this dialog.
         * @param autoStart Whether the processing should begin instantaneously or a confirmation
         * from the user is required
         */
        public fun newInstance(
                key: Serializable,
                processingId: String,
                title: String,
                confirmationMessage: String,
                confirmationPositive: String,
                confirmationNegative: String,
                waitingMessage: String,
                resultClose: String,
                resultConfirm: String,
                autoStart: Boolean)
                : ProcessingDialog {

            // For example, autoStart = false gives a dialog that waits on the confirmation
            // container until its positive button starts processing.
            val dialog = ProcessingDialog()
            val args = Bundle()
            args.putSerializable(BUNDLE_KEY_DIALOG, key)
            args.putString(BUNDLE_KEY_TITLE, title)
            args.putString(BUNDLE_KEY_CONFIRMATION_MESSAGE, confirmationMessage)
            args.putString(BUNDLE_KEY_CONFIRMATION_POSITIVE, confirmationPositive)
            args.putString(BUNDLE_KEY_CONFIRMATION_NEGATIVE, confirmationNegative)
            args.putString(BUNDLE_KEY_WAITING_MESSAGE, waitingMessage)
            args.putString(BUNDLE_KEY_RESULT_CLOSE, resultClose)
            args.putString(BUNDLE_KEY_RESULT_CONFIRM, resultConfirm)
            args.putString(BUNDLE_KEY_PROCESSING_IDENTIFIER, processingId)
            args.putBoolean(BUNDLE_KEY_AUTO_START, autoStart)

            dialog.arguments = args
            return dialog
        }

    }

}
