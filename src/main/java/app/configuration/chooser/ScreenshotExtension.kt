/*
 * Marker interface adding no members to ConfiguratorExtension.
 */
package app.configuration.chooser

import com.talrerel.osmose.core.controller.controllers.ConfiguratorExtension

interface ScreenshotExtension : ConfiguratorExtension
