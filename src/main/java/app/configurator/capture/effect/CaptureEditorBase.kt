package app.configurator.capture.effect

import app.configuration.chooser.ConfiguratorControllerExtension

/**
 * Common ground for Photo Tools.
 */
abstract class CaptureEditorBase : ConfiguratorControllerExtension(), CaptureSource
