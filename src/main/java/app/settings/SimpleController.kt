package app.settings

/** Common controller parts. */
interface SimpleController : BaseController
