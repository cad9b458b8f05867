package app.recap

import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap

/** One part shown in the configurator's top banner: its [name]. */
class BannerRecapItem(
    /** The part's name. */
    val name: String,
) {
    companion object {
        /** The items of [recap], one per part, in its order. */
        @JvmStatic
        fun fromRecap(recap: TopBannerRecap): List<BannerRecapItem> = recap.parts.map(::BannerRecapItem)
    }
}
