package app.settings

/** Marker type. */
interface ViewMarker
