package com.talrerel.osmose.core.model.objects.runtime

import java.io.Serializable

/**
 * A tag the user puts on a project (a customer, a seller, a free word), stored in the local
 * database. Two tags are the same when they have the same name and category.
 */
class LocalTag(private val name: String, private val category: String) : Serializable {

    /** Id of the stored tag, -1 while it is not stored. */
    var id: Long = -1L

    /** Text of the tag. */
    fun name(): String = name

    /** Stored value of the tag's [ProjectTagCategory]. */
    fun category(): String = category

    override fun equals(other: Any?): Boolean =
        other is LocalTag && other.name == name && other.category == category

    override fun hashCode(): Int = 31 * name.hashCode() + category.hashCode()

    override fun toString(): String = name

    /** What a project tag names; [dbValue] is its stored value. */
    enum class ProjectTagCategory(val dbValue: String) {
        /** A free word chosen by the user. */
        CUSTOM("custom"),

        /** The customer the project is made for. */
        CUSTOMER_NAME("customer_name"),

        /** The login of the seller who made the project. */
        USER_LOGIN("user_login"),
    }
}
