/*
 * Declares an empty interface that types can implement as a marker.
 */
package ui.views.support

interface InteractiveImageListener
