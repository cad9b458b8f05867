package app.project.actions

/**
 * Marker interface with no members.
 */
interface ProjectActions
