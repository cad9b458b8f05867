package com.talrerel.osmose.core.model.objects.runtime.views

/**
 * What the configurator's top banner recaps of the product selected: the [parts] it is made of
 * (its accessories and shades), by name.
 */
class TopBannerRecap(
    /** The names of the parts. */
    val parts: List<String>,
)
