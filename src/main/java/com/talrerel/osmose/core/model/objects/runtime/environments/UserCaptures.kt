package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture

/**
 * The photos the user took of a project's room, in the order they were added.
 */
class UserCaptures {
    private val captures: MutableSet<UserCapture> = LinkedHashSet()

    /** True when there is no photo. */
    val isEmpty: Boolean
        get() = captures.isEmpty()

    /** Every photo, in the order they were added. */
    fun all(): Set<UserCapture> = captures

    /** Adds [captures] after the photos already there. */
    fun add(captures: Collection<UserCapture>) {
        this.captures.addAll(captures)
    }

    /** Adds those of [captures] that are not there yet. */
    fun merge(captures: Collection<UserCapture>) {
        this.captures.addAll(captures)
    }

    /** Removes every photo. */
    fun clear() {
        captures.clear()
    }
}
