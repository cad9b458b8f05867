package app.listeners

/** Told of the user's projects by a controller; nothing in the build tells it anything yet. */
interface ProjectListener2
