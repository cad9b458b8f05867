package com.talrerel.osmose.core.model.enums.cart

/** A section of the sender form; each section is shown and required by its own flags. */
enum class SenderFormCategory {
    STORE,
    PROJECT,
    ROOM,
    NAME,
    EMAIL,
    PHONE,
    ADDRESS,
}
