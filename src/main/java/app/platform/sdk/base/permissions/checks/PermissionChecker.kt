package app.platform.sdk.base.permissions.checks

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

/**
 * Checks that the app holds the permissions that the user grants at run time (the camera, for the
 * barcode scan) before an action that needs them, and asks the user for the missing ones.
 */
object PermissionChecker {

    /** The permissions that the user grants at run time. */
    private val RUNTIME_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /** The request code of the permission requests made here. */
    const val REQUEST_CODE = 4201

    /** The action waiting for the user's answer to the last request. */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Whether [activity] holds every run-time permission already. When it does not, the user is
     * asked for the missing ones, and [onGranted] runs once the user has granted them all (the
     * answer comes to [onRequestPermissionsResult]).
     */
    fun checkPermissions(activity: Activity, onGranted: () -> Unit): Boolean {
        val missing = RUNTIME_PERMISSIONS.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            return true
        }
        pendingAction = onGranted
        activity.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return false
    }

    /**
     * The user's answer to a permission request of a screen: runs the waiting action when the
     * request was made here and every permission was granted. The action is dropped either way.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val action = pendingAction
        pendingAction = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            action?.invoke()
        }
    }
}
