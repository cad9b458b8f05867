package app.analytics.events

import app.configuration.chooser.ConfiguratorControllerImpl
import app.project.actions.ProjectOutputMode
import com.talrerel.osmose.core.controller.controllers.project.ProjectControllerImpl
import app.sdk.render.ProjectRenderer
import app.visualization.Engine3d
import app.quote.QuoteController
import app.quote.QuoteGenerator

/**
 * Holds what the application runs with, once the SDK has started.
 */
object AppContextHolder {

    private val quoteGenerator: QuoteController by lazy { QuoteGenerator() }

    /** The maker of the quotes sent from the recap. */
    @JvmStatic
    fun quoteGenerator(): QuoteController = quoteGenerator

    /**
     * Holds the application's implementation ([AppInterface]) that the SDK started with.
     */
    object AnalyticsTracker {

        @Volatile
        private var appImplementation: AppInterface? = null

        /**
         * Keeps [appImplementation] as the application's implementation; the SDK calls it when it
         * starts.
         */
        fun init(appImplementation: AppInterface) {
            this.appImplementation = appImplementation
        }

        /**
         * The application's implementation.
         *
         * @throws IllegalStateException before the SDK has started
         */
        fun get(): AppInterface = checkNotNull(appImplementation) { "The SDK is not started" }

        /** How the application finalizes a project: the mode its implementation gives. */
        fun getProjectOutputMode(): ProjectOutputMode = get().projectOutputMode()

        private val listener = AppListener()

        /** What the background work tells the screens: refreshes and errors. */
        fun listener(): AppListener = listener

        /** What handles the errors of the configurator's background work. */
        fun errorHandler(): ConfiguratorErrorHandler = ConfiguratorErrorHandler

        /** What shows the configurator's messages, on its renderer's threads. */
        fun display(): ConfiguratorDisplay = ConfiguratorDisplay

        /** The controller of the project shown in the configurator. */
        fun projectController(): ProjectControllerImpl = ProjectControllerImpl.instance
    }

    /** The configurator, which the launcher hands the states to show. */
    fun configuratorContext(): ConfiguratorControllerImpl = ConfiguratorControllerImpl.instance

    /** The renderer of the configurator's project: the 3D engine. */
    fun renderer(): ProjectRenderer = Engine3d
}
