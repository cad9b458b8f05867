package com.talrerel.osmose.core.model.enums.cart

/**
 * A field of the sender form that comes with a recap or a quote.
 *
 * @property category the section of the form the field belongs to, which tells whether it is mandatory.
 * @property isPredefinedList whether the field is picked from a list (a spinner) rather than typed.
 */
enum class SenderFormField(val category: SenderFormCategory?, val isPredefinedList: Boolean = false) {
    STORE(SenderFormCategory.STORE, true),
    STORE_NAME(SenderFormCategory.STORE),
    STORE_MANAGER_NAME(SenderFormCategory.STORE),
    PROJECT_NAME(SenderFormCategory.PROJECT),
    ROOM_SURFACE(SenderFormCategory.ROOM),
    FIRST_NAME(SenderFormCategory.NAME),
    LAST_NAME(SenderFormCategory.NAME),
    EMAIL(SenderFormCategory.EMAIL),
    PHONE(SenderFormCategory.PHONE),
    STREET(SenderFormCategory.ADDRESS),
    ZIPCODE(SenderFormCategory.ADDRESS),
    CITY(SenderFormCategory.ADDRESS),
}
