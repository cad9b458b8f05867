package com.talrerel.osmose.core.model.enums.cart

/** A field of the sender form that comes with a recap or a quote. */
enum class SenderFormField {
    STORE,
    STORE_NAME,
    STORE_MANAGER_NAME,
    PROJECT_NAME,
    ROOM_SURFACE,
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    PHONE,
    STREET,
    ZIPCODE,
    CITY,
}
