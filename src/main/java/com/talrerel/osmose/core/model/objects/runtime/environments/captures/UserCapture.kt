package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import java.util.Date

/**
 * A photo of the room the user took.
 */
class UserCapture(id: Long, updateTime: Date?) : BaseCapture(CaptureType.USER, id, updateTime) {

    override fun copy(): UserCapture = UserCapture(id(), updateTime()).also { copyInto(it) }
}
