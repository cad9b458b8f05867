package app.ui.switchmap

import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.SenderController

/** The sender controller of a screen: bound to the screen that starts it. */
class SenderControllerImpl : BaseControllerImpl(ControllerInstanceKey.SENDER_IN_ACTIVITY), SenderController
