package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.enums.project.EnvironmentType

/**
 * What a project's scene is placed in: its [type], and the room, server capture, user photos or
 * white page picture that type uses.
 */
class EnvironmentManager {
    private var type: EnvironmentType? = EnvironmentType.NONE
    private val room = Room()
    private val serverCaptures = ServerCaptures()
    private val userCaptures = UserCaptures()
    private val whitePageCaptures = WhitePageCaptures()
    private val whitePageDraft = WhitePageDraft()

    /** The kind of environment: [EnvironmentType.NONE] until one is set, null when unknown. */
    fun type(): EnvironmentType? = type

    /** Sets the kind of environment. */
    fun setType(type: EnvironmentType?) {
        this.type = type
    }

    /** The 3D room. */
    fun room(): Room = room

    /** The server capture. */
    fun serverCaptures(): ServerCaptures = serverCaptures

    /** The user's photos. */
    fun userCaptures(): UserCaptures = userCaptures

    /** The white page picture. */
    fun whitePageCaptures(): WhitePageCaptures = whitePageCaptures

    /** The white page photo being taken, before it becomes a capture. */
    fun whitePageDraft(): WhitePageDraft = whitePageDraft

    /**
     * The capture the project is shown on: its last user photo, or its white page capture, as
     * its type says; null for other types.
     */
    fun currentBaseCapture(): BaseCapture? = when (type) {
        EnvironmentType.USER_CAPTURE -> userCaptures.all().lastOrNull()
        EnvironmentType.WHITEPAGE_CAPTURE -> whitePageCaptures.capture()
        else -> null
    }

    /** Writes this environment into [target]: its type, room, captures and draft. */
    fun copyIn(target: EnvironmentManager) {
        target.type = type
        target.room.set(room.configuration())
        target.room.isVisible = room.isVisible
        target.serverCaptures.set(serverCaptures.capture())
        target.userCaptures.clear()
        target.userCaptures.add(userCaptures.all())
        target.whitePageCaptures.set(whitePageCaptures.capture())
        whitePageDraft.copyIn(target.whitePageDraft)
    }
}
