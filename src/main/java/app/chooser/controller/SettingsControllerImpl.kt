package app.chooser.controller

import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.core.model.application.Model

/**
 * The settings panel's controller, on the screen [baseActivity]: it stores each setting where
 * the code that uses it reads it back (the 3D mode through [ModeSpinnerListener], antialiasing
 * and the store mode as feature flags, the crash reports' state for the crash reporting).
 */
class SettingsControllerImpl(val baseActivity: BaseActivity) {

    /** Whether the controller works for a screen that is shown. */
    var ready: Boolean = true

    /** Whether antialiasing is on, as [AntialiasActivationReader] reads it. */
    fun isAntialiasEnabled(): Boolean = AntialiasActivationReader()(baseActivity) as Boolean

    /** Turns antialiasing on or off. */
    fun setAntialiasEnabled(enabled: Boolean) {
        LocalSettings.FeatureFlags.putBoolean(baseActivity, ANTIALIAS_ACTIVATION, enabled)
    }

    /** Whether the store mode is on, as [StoreModeChecker] reads it. */
    fun isStoreModeEnabled(): Boolean = StoreModeChecker.instance(baseActivity)

    /** Turns the store mode on or off. */
    fun setStoreModeEnabled(enabled: Boolean) {
        Model.controller().isStoreModeEnabled = enabled
    }

    /** Whether the crash reports are sent. */
    fun isCrashReportingEnabled(): Boolean = LocalSettings.getBoolean(baseActivity, CRASH_REPORTING_STATE)

    /** Turns the crash reports on or off, at once for the crash reporting. */
    fun setCrashReportingEnabled(enabled: Boolean) {
        LocalSettings.setEnabled(baseActivity, CRASH_REPORTING_STATE, enabled)
        TalrerelApplication.setupCrashReporting(baseActivity)
    }

    private companion object {
        const val ANTIALIAS_ACTIVATION = "ANTIALIAS_ACTIVATION"
        const val CRASH_REPORTING_STATE = "CRASH_REPORTING_STATE"
    }
}
