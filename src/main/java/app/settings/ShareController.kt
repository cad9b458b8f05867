package app.settings

import app.listeners.ShareListener

/** Common parts for controller interfaces. */
interface ShareController :
    BaseController,
    ShareListener
