package app.configuration.chooser

import java.io.File

/** The configurator's screenshots: the result of each, and the last one taken. */
interface ConfiguratorScreenshot {

    /** The renderer's picture was saved to [file] (null when none was made). */
    fun onResult(file: File?)

    /** The last screenshot's file, or null when there is none or it no longer exists. */
    fun fileIfValid(): File?
}
