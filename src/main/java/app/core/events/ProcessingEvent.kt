package app.core.events

/** The events of a long processing (an effect on a photo...) that the configurator dispatches. */
enum class ProcessingEvent {
    /** The user stopped the processing. */
    PROCESSING_STOPPED,
}
