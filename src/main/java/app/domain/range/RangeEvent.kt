package app.domain.range

/** A range of accessories picked in the scene: from index [base] to index [range], each negative for none. */
data class RangeEvent(
    /** The index of the first accessory. */
    val base: Int,
    /** The index of the last accessory. */
    val range: Int,
)
