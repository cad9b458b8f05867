package com.talrerel.osmose.android.interfaces.controllers

import app.settings.BaseController

/** The controller that sends the user's recaps and carts. */
interface SenderController : BaseController
