package app.settings

import app.photo.listener.BaseViewContract

/** View contract. */
interface PageView : BaseViewContract
