package app.settings

import app.listeners.BaseViewContract

/** View contract. */
interface PageView : BaseViewContract
