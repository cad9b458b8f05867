package app.listeners

/** Told of the sharing of a project by a controller; nothing in the build tells it anything yet. */
interface ShareListener
