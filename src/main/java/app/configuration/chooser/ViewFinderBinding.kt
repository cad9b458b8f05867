package app.configuration.chooser

/** Joins the scene's view finder statuses to the configurator's view finder ([ViewFinderStatusConsumer]). */
class ViewFinderBinding(
    /** The configurator, whose view finder takes the statuses. */
    val controller: AppContext,
)
