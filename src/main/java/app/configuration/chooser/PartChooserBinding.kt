package app.configuration.chooser

import app.analytics.events.ConfiguratorDisplay
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.math.BigDecimal

/**
 * Joins the part chooser of [configuration] to the configurator: [ShadeListMapper],
 * [ShadeCategoryMapper] and [PartInstanceIdsCollector] load the shades of the chooser loaded with
 * [partInfo] through [controller], [PointOfInformationMapper] and [PointOfInformationConsumer] show
 * a tapped point of information, [ErrorPresenterConsumer] shows a failure on [errorDisplay].
 */
class PartChooserBinding(
    /** The configurator, which loads the parts and holds the info panel. */
    val controller: ConfiguratorControllerImpl,
    /** Shows the message of a failure. */
    val errorDisplay: ConfiguratorDisplay,
    /** The configuration the chooser works on. */
    val configuration: Configuration,
    /** What the chooser was opened on. */
    val partInfo: PartLoadingInfo,
    /** The surface the shades are to fill, which prices them; null when none is known. */
    val shadeOptions: BigDecimal?,
)
