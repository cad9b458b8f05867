/*
 * Empty marker interface: it declares no members for implementers.
 */
package app.configuration.chooser

interface PreloadMarker
