/*
 * Declares an empty interface that CaptureEditorBase implements.
 */
package app.configurator.capture.effect

interface CaptureSource {
}
