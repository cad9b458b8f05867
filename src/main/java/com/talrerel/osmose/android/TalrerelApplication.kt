/*
 * Sets up process-wide state when the application starts: the optional automatic tester, RxJava
 * error reporting, debug and data-validation flags, the SDK, local databases and crash reporting.
 * onCreate fills in the companion AppStateHelper, and other code reads that state through
 * getAppId, isTesting and isCrashReportingEnabled. The tester is loaded first because the debug
 * flags set later depend on isTesting. SDK and database setup is guarded by applicationId being
 * null, so it runs once per process. Crash-reporting setup runs on every onCreate.
 */
package com.talrerel.osmose.android

import app.cache.CacheDatabase
import app.cache.StorageDatabase
import api.connexion.APIConnexion
import android.content.Context
import androidx.multidex.MultiDexApplication
import app.sdk.debug.CustomDebug
import app.sdk.ui.messages.CustomMessages
import app.sdk.preferences.CustomPreferences
import app.sdk.strings.CustomStrings
import app.sender.DebugReportManager
import app.configurator.enummaps.AppInitializer
import app.platform.client.android.helpers.tracking.ScreenTracker
import app.platform.client.android.interfaces.testing.AutomaticTester
import app.analytics.events.AppContextHolder.AnalyticsTracker
import core.errors.ErrorMessage
import app.configurator.launch.FileDownloader
import app.collections.IoUtils
import app.sdk.Sdk
import com.talrerel.common.android.settings.LocalSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.controller.utils.ErrorActionMapper
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer
import java.lang.reflect.InvocationTargetException

/** Android application's instance. */
class TalrerelApplication : MultiDexApplication() {
  /** Called when the application is created. */
  override fun onCreate() {
    super.onCreate()

    // Automatic tests.
    if (resources.getBoolean(R.bool.has_automatic_tests)) {
      try {
        // The tester class is looked up by name, so a build without it just throws; every
        // reflective failure is printed and automaticTester stays null, which makes isTesting
        // false.
        val clazz = Class.forName("com.talrerel.osmose.android.testauto.AutomaticTester")
        automaticTester = clazz.getDeclaredConstructor().newInstance() as AutomaticTester
      } catch (e: ClassNotFoundException) {
        e.printStackTrace()
      } catch (e: InstantiationException) {
        e.printStackTrace()
      } catch (e: IllegalAccessException) {
        e.printStackTrace()
      } catch (e: InvocationTargetException) {
        e.printStackTrace()
      } catch (e: NoSuchMethodException) {
        e.printStackTrace()
      }
    }

    // Error handling
    IoUtils.errorHandler = ErrorHandler.errorHandler

    // Both flags come from boolean resources, so each build variant sets its own values.
    DebugReportManager.debugDownloadEnabled = resources.getBoolean(R.bool.enable_data_validation)
    DebugReportManager.debugModeEnabled = resources.getBoolean(R.bool.enable_debug_mode)
    // In data validation, a document missing on the server is kept for the debug report.
    ErrorActionMapper.isDebugLogEnabled = DebugReportManager.debugDownloadEnabled
    // For example, with debug mode on, no tester and debug download off, data validation stays
    // false; turning on either the tester or debug download makes it true.
    DebugReportManager.dataValidationModeEnabled =
      DebugReportManager.debugModeEnabled && (isTesting || DebugReportManager.debugDownloadEnabled)

    // This is the same condition used for dataValidationModeEnabled just above.
    if (DebugReportManager.debugModeEnabled && (isTesting || DebugReportManager.debugDownloadEnabled)) {
      // The downloader is configured before it is started.
      FileDownloader.configure(15)
      FileDownloader.start()
    }

    // applicationId lives in the companion and is set only here, so this block runs once per
    // process even if onCreate is entered again.
    if (applicationId == null) {
      applicationId = getString(R.string.application_id)

      // Initialize SDK classes.
      Sdk.IS_DEBUG = false
      // The SDK's custom parts are all assigned before Sdk.get is first called with the context.
      Sdk.customAppImplementation = AppInitializer(applicationContext)
      Sdk.customPreferences = CustomPreferences()
      Sdk.customMessages = CustomMessages()
      Sdk.customDebug = CustomDebug()
      Sdk.customStrings = CustomStrings()
      Sdk.get(applicationContext)

      // Open the catalogue cache and the local database, creating or upgrading them.
      CacheDatabase.init(applicationContext)
      StorageDatabase.init(applicationContext)
      // The two databases are opened before the API connection is set up.
      APIConnexion.init(applicationContext)

      // Download mode used by forced updates.
      SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.setDownloadMode(
        AnalyticsTracker.get().downloadMode()
      )
    }

    // Configure crash reporting
    AppStateHelper.setupCrashReporting(applicationContext)
  }

  /** Error handler. */
  internal class ErrorHandler : Consumer<Throwable> {
    /**
     * Only one UndeliverableException layer is unwrapped, so the report is about the real cause.
     * An InterruptedException is skipped whether it arrives alone or wrapped.
     */
    override fun accept(throwable: Throwable) {
      var cause: Throwable? = throwable
      // Only one level of UndeliverableException is unwrapped. Interrupted work is not reported.
      if (cause is UndeliverableException) {
        cause = cause.cause
      }
      if (cause !is InterruptedException) {
        ErrorMessage.fromThrowable(cause!!).reporter.report()
      }
    }

    companion object {
      val errorHandler: ErrorHandler = ErrorHandler()
    }
  }

  /**
   * Holds static state shared by the whole process; it stays valid only after onCreate has run.
   */
  companion object AppStateHelper {
    /** Automatic tester. */
    var automaticTester: AutomaticTester? = null
      private set

    /** Application Id. */
    private var applicationId: String? = null

    /**
     * Guards the custom key so it is written once per process, even when setupCrashReporting runs
     * again.
     */
    private var customKeySet = false

    private var crashReportingEnabled = false

    fun isCrashReportingEnabled(): Boolean = crashReportingEnabled

    /** Get App Identifier. */
    fun getAppId(): String {
      // The elvis applies to the tester's value: a tester returning null falls back to
      // applicationId. Either path throws if onCreate has not yet set applicationId.
      return if (automaticTester != null) automaticTester!!.getApplicationId() ?: applicationId!!
      else applicationId!!
    }

    /**
     * True when either the screenshot-generator flag or the is_modeleur_app resource is set.
     */
    fun isModelerApp(context: Context) =
      ModelConfiguration.isScreenshotGenerator || context.resources.getBoolean(R.bool.is_modeleur_app)

    /** Returns true if it is an UI test session. */
    val isTesting: Boolean
      get() = automaticTester != null

    fun initTracking(context: Context) {
      // The application context is used whatever context the caller passes in.
      val context = context.applicationContext
      ScreenTracker.init(context)
    }

    fun setupCrashReporting(context: Context) {
      val context = context.applicationContext
      // The stored setting is read again on each call, so calling this again applies a changed
      // setting.
      crashReportingEnabled = LocalSettings.getBoolean(context, "CRASH_REPORTING_STATE")
      if (!customKeySet) {
        FirebaseCrashlytics.getInstance()
          .setCustomKey(
            "Autres infos",
            "D'autres infos peuvent être disponible dans les logs (à droite)",
          )
        customKeySet = true
      }
      // Collection is switched on or off on every call to match the setting, unlike the custom key
      // above.
      FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashReportingEnabled)
    }
  }
}
