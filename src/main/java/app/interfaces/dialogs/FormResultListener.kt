package app.interfaces.dialogs

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** Told the values of a sender form once every field the form shows is valid. */
fun interface FormResultListener {
    /** The form shown under [key] was validated with [results]. */
    fun onResult(key: Any, results: SenderFormResult)
}
