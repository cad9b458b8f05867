package app.settings

import app.listeners.ProjectListener2

/** Common parts for controller interfaces. */
interface ProjectController :
    BaseController,
    ProjectListener2
