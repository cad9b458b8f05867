/*
 * Rotates what a chooser section points at, then notifies the app listener and asks for the views
 * to be recomputed. For each instance in the section it fetches the displayed configuration. If
 * the section allows target rotation, it steps the target zone's shade offset by the zone's
 * increment, forward or in reverse, on one shade or on every shade with that target. Otherwise it
 * flips the parent instance's rotated flag and reports 90 or 0 degrees. It returns the section it
 * was given, or null when the section data has none.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import text.Pair
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * When autoApplyEverywhere is non-null it overrides the zone's own setting. When it is null, the
 * zone decides.
 */
internal class ShadeRotationHandler(
    private val sectionData: ChooserSectionData,
    private val configurationId: Long,
    private val reverse: Boolean,
    private val autoApplyEverywhere: Boolean?,
) : (AppContext) -> ChooserSection? {
    override fun invoke(appContext: AppContext): ChooserSection? {
        val state = appContext
        val section = sectionData.section
        // A null section skips all work and leads to a null return.
        if (section != null) {
            // Each instance is handled on its own, so a section with several instances rotates,
            // notifies and recomputes once per instance.
            for (instance in section.instances) {
                if (section.isTargetRotationEnabled) {
                    // The configuration is fetched again for every instance. If it is missing,
                    // that instance is skipped without any notice.
                    val configuration: Configuration? =
                        state.displayedState.viewFinderState.getConfiguration(configurationId, true)
                    if (configuration != null) {
                        val parentId = instance.location().parentId
                        val modifiable =
                            configuration.modifiableForInstanceId(
                                parentId,
                                false,
                            )
                        // The modifiable is passed as an accessory to the increment lookup only
                        // when it is one; any other type passes null.
                        val accessory = modifiable as? Accessory
                        val targetId = instance.compatibility().targetId
                        // The zone is found among the modifiable's shade targets by the instance's
                        // compatibility target id.
                        val selectedZone =
                            modifiable?.targets<Zone>(Modifiable.ModifiableType.SHADES)?.get(targetId)
                        val targetShade = configuration.shadeOnParentAndZone(parentId, targetId)
                        val applyShades: MutableList<Shade> = ArrayList()
                        // Nothing changes unless the modifiable, its zone and a shade on that
                        // parent and zone all exist.
                        if (modifiable != null && selectedZone != null && targetShade != null) {
                            // When applying everywhere, every shade in the configuration whose
                            // compatibility targets the same id gets the new angle, not only the
                            // shade on this parent.
                            if (autoApplyEverywhere ?: selectedZone.autoApplyEverywhere()) {
                                applyShades.addAll(
                                    configuration.shades().values.filter { shade: Shade -> shade.relationship().compatibility().targetId == targetId },
                                )
                            } else {
                                applyShades.add(targetShade)
                            }
                            // If the filter finds no shade, nothing is rotated or reported.
                            if (applyShades.isNotEmpty()) {
                                // The new angle is always computed from the target shade's offset.
                                // Other shades that receive it lose their own previous offsets.
                                val offset = targetShade.rotationOffset ?: 0f
                                val increment = selectedZone.rotationIncrement(configuration, accessory) ?: 0.0f
                                // Example: offset 350 plus increment 15 gives 365 % 360 = 5.0. In
                                // reverse, offset 10 minus 15 gives -5.0, because % keeps the sign
                                // of the dividend, so results lie strictly between -360 and 360.
                                // Rounding goes through the float's decimal string at two places,
                                // HALF_EVEN, so 12.345 becomes 12.34.
                                val newRotation = BigDecimal(((offset + if (reverse) -increment else increment) % 360).toString()).setScale(2, RoundingMode.HALF_EVEN).toFloat()
                                for (shade in applyShades) {
                                    shade.rotationOffset = newRotation
                                }
                                // Every 3D target name of the instance is paired with each applied
                                // shade's parent id. For example, 2 targets and 3 shades give 6
                                // pairs.
                                val targetsFor3D = instance.location().targetsFor3D
                                val zoneShadePairs: MutableList<Pair<String, Long>> = ArrayList()
                                for (entry in targetsFor3D) {
                                    val thisLoopList =
                                        applyShades.map { shade -> Pair(entry, shade.relationship().location().parentId) }
                                    zoneShadePairs.addAll(thisLoopList)
                                }
                                (state.listener as AppContext.StateListener).onRotationChanged(
                                    configuration,
                                    zoneShadePairs,
                                    newRotation,
                                )
                                // Only the views are recomputed after the change; the 3D scene is
                                // not.
                                AppHelpers.notifyStateChanged(
                                    state.listener,
                                    state.displayedState.viewFinderState,
                                    false,
                                    emptyList(),
                                    listOf(configuration),
                                    recompute3DNeeded = false,
                                    recomputeViewsNeeded = true,
                                )
                            }
                        }
                    }
                } else {
                    // Without target rotation, the parent instance itself is toggled. The listener
                    // then gets 90 when the instance is now rotated and 0 otherwise, with a null
                    // zone name.
                    val configuration: Configuration? =
                        state.displayedState.viewFinderState.getConfiguration(configurationId, true)
                    if (configuration != null) {
                        val parentId = instance.location().parentId
                        // The instance state is changed in place, so two calls in a row restore
                        // the original orientation.
                        val isRotated = configuration.instanceState(parentId)
                        isRotated.isRotated = !isRotated.isRotated
                        (state.listener as AppContext.StateListener).onRotationChanged(
                            configuration,
                            listOf(Pair<String?, Long>(null, parentId)),
                            if (isRotated.isRotated) 90f else 0f,
                        )
                        AppHelpers.notifyStateChanged(
                            state.listener,
                            state.displayedState.viewFinderState,
                            false,
                            emptyList(),
                            listOf(configuration),
                            recompute3DNeeded = false,
                            recomputeViewsNeeded = true,
                        )
                    }
                }
            }
        }
        // The section comes back as given. All effects land on the configuration, its shades and
        // the listener.
        return section
    }
}
