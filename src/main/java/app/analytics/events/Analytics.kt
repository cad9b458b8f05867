/*
 * Measures and reports analytics for a 3D furniture viewer. Products get timed events keyed by
 * product and viewing-mode action, while configurator choices and app-level actions are sent as
 * one-off events. Every send goes through one wrapper that forwards to whatever AnalyticsApp was
 * passed to initialize, so anything sent before that call is dropped. Start times live in
 * TIME_MAP: onAppReady or startProductEvent add entries, and endProductEvent removes them, whether
 * called directly or through the configuration, project and mode-switch helpers, sending timing
 * plus plain events when more than three seconds passed.
 */
package app.analytics.events

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.BaseTheme
import com.talrerel.osmose.core.model.objects.server.Furniture
import text.HashUtils

object Analytics {

    /**
     * Start times in epoch milliseconds, keyed by the Int from getIdOf; an entry exists only
     * between a start and the matching end for one product and action, and a second start for the
     * same key overwrites the earlier time.
     */
    val TIME_MAP = HashMap<Any, Long>()

    /**
     * Single sink for every send in this object; its app stays null until initialize is called.
     */
    private val appWrapper = AppAnalyticsWrapper()

    class AppAnalyticsWrapper : AnalyticsApp {

        // Target implementation; while it is null, every override below does nothing.
        var app: AnalyticsApp? = null

        override fun onUserIdChanged(userId: String?) {
            app?.onUserIdChanged(userId)
        }

        override fun sendEvent(eventData: AnalyticsApp.FirebaseEventData) {
            app?.let {
                val finalMap = eventData.params.mapValues {entry ->
                    entry.value.take(100) // Custom param values are cut to 100 chars
                }
                // The truncated copy replaces the params of the passed object, so the caller's
                // event data is changed as well as sent.
                eventData.params = finalMap.toMutableMap()
                it.sendEvent(eventData)
            }
        }

        override fun setProperty(name: String, value: String) {
            app?.setProperty(name, value)
        }
    }

    // Starts a product event for every configuration of the project that has a furniture
    @JvmStatic
    fun onAppReady(mode3d: Mode3d, project: Project?) {
        if (project == null) {
            return
        }

        // Modes without a mapping (anything besides AR, the freeze variants and VIEWER) give null
        // and start nothing.
        val event = eventActionFrom3dMode(mode3d)

        event?.let { action ->
            project.allConfigurations().forEach {
                if (it.hasFurniture()) {
                    // Products already timed under this action keep their original start time, so
                    // two configurations sharing one furniture start a single timer.
                    if (!TIME_MAP.containsKey(getIdOf(it.furniture(), action))) {
                        startProductEvent(action, it.furniture())
                    }
                }
            }
        }
    }

    @JvmStatic
    fun initialize(appImplementation: AnalyticsApp) {
        // Must run before any send for events to reach the backend; a later call replaces the
        // earlier implementation.
        appWrapper.app = appImplementation
    }

    /**
     * Ends the timed event of a product and sends it
     */
    @JvmStatic
    fun endProductEvent(eventAction: AnalyticsApp.EventAction, product: Furniture?) {
        if (product == null) {
            return
        }
        // A missing start (never started or already ended) returns without sending; because the
        // entry is removed first, a second end for the same key does nothing.
        val startTime = TIME_MAP.remove(getIdOf(product, eventAction)) ?: return
        val endTime = System.currentTimeMillis()
        val milliseconds = endTime - startTime
        // Only send events for products shown longer than 3 seconds
        if (milliseconds > 3_000) {
            // Two sends follow: a timing event carrying the duration under "value", then a plain
            // event with the action key. For example, a start at 10_000 and an end at 14_500 give
            // 4_500 ms and both are sent, while exactly 3_000 is dropped.
            appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.timing {
                it.category = AnalyticsApp.EventCategory.PRODUCT.analyticsKey
                // Only set if the event action has an analytics key
                val analyticsKey = eventAction.analyticsKey
                if (analyticsKey == null) {
                    it.params.remove("variable")
                } else {
                    it.params["variable"] = analyticsKey
                }
                it.numbers["value"] = milliseconds
                addProductCustomInfo(it, product)
            })

            appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.event {
                it.category = AnalyticsApp.EventCategory.PRODUCT.analyticsKey
                it.action = eventAction.analyticsKey
                addProductCustomInfo(it, product)
            })
        }
    }

    /**
     * Combines the action and product hash codes into the TIME_MAP key, so one product can be
     * timed separately under each mode action.
     */
    private fun getIdOf(product: Furniture, eventAction: AnalyticsApp.EventAction): Int {
        return HashUtils.hash(eventAction.hashCode(), product.hashCode())
    }

    // Records the start time of a product event
    @JvmStatic
    fun startProductEvent(action: AnalyticsApp.EventAction, product: Furniture?) {
        if (product == null) {
            return
        }
        // Overwrites any existing start for this key, which restarts the timer.
        TIME_MAP[getIdOf(product, action)] = System.currentTimeMillis()
    }

    /**
     * Sends an untimed product event at once, without reading or changing TIME_MAP.
     */
    @JvmStatic
    fun sendBasicProductEvent(eventAction: AnalyticsApp.EventAction, product: Furniture?) {
        if (product == null) {
            return
        }

        appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.event {
            it.category = AnalyticsApp.EventCategory.PRODUCT.analyticsKey
            it.action = eventAction.analyticsKey
            addProductCustomInfo(it, product)
        })
    }

    /**
     * Adds the product's id, reference and name; the family key is set only when family is
     * non-null and is otherwise absent.
     */
    private fun addProductCustomInfo(it: AnalyticsApp.FirebaseEventData, product: Furniture) {
        it.params[AnalyticsApp.EventKey.PRODUCT_ID.actionTextId] = product.id().toString()
        it.params[AnalyticsApp.EventKey.PRODUCT_REF.actionTextId] = product.reference()
        it.params[AnalyticsApp.EventKey.PRODUCT_NAME.actionTextId] = product.name()
        product.family()?.let { family ->
            it.params[AnalyticsApp.EventKey.PRODUCT_FAMILY.actionTextId] = family
        }
    }

    /**
     * Ends timers only for products that no configuration in remainings still uses, so a product
     * in both a removed and a kept configuration keeps timing.
     */
    private fun endRemovedConfigurationEvents(mode3d: Mode3d,
                                              removedConfigurations: Collection<Configuration>,
                                              remainings: Collection<Configuration>) {
        if (removedConfigurations.isEmpty()) {
            return
        }

        // The mode decides which action's timers end; an unmapped mode ends nothing.
        eventActionFrom3dMode(mode3d)?.let { event ->
            if (remainings.isEmpty()) {
                // With nothing remaining, every removed configuration's product is ended; a
                // product listed twice ends once, since the second lookup finds no start time.
                removedConfigurations.forEach { endProductEvent(event, it.furniture()) }
            } else {
                // Remove all products from removedConfigurations that are in remainings
                val auxProducts: MutableSet<Furniture> = removedConfigurations.map{ it.furniture() }.toMutableSet()
                remainings.forEach { auxProducts.remove(it.furniture()) }
                // All that is left was completely removed from project
                auxProducts.forEach { endProductEvent(event, it) }
            }
        }
    }

    @JvmStatic
    fun endConfigurationEvents(mode3d: Mode3d, removedConfigurations: Collection<Configuration>, project: Project?) {
        // A null project counts as having no configurations, so every removed product is ended.
        val remainings = project?.allConfigurations() ?: emptyList()

        endRemovedConfigurationEvents(mode3d, removedConfigurations, remainings)
    }

    @JvmStatic
    fun endProjectEvents(mode3d: Mode3d, project: Project?) {
        val allRemovedConfigurations = project?.allConfigurations() ?: emptyList()
        // Passing null as the project leaves remainings empty, which ends every product of the
        // project under this mode's action.
        endConfigurationEvents(mode3d, allRemovedConfigurations, null)
    }

    @JvmStatic
    fun switchProductEvent(oldMode: Mode3d, newMode: Mode3d, state: ProjectState?) {
        if (state == null) {
            return
        }

        val oldEvent = eventActionFrom3dMode(oldMode)
        val newEvent = eventActionFrom3dMode(newMode)

        // Timers restart only when both modes map to different actions: FREEZE to
        // FREEZE_WHITE_PAGE maps to MODE_FREEZE both times and keeps running timers, and a switch
        // to or from an unmapped mode changes nothing.
        if (oldEvent != null && newEvent != null && oldEvent != newEvent) {
            // End events from old mode
            endProjectEvents(oldMode, state.project)
            // Starts timing again for every furnished configuration under the new action.
            onAppReady(newMode, state.project)
        }
    }

    /**
     * FREEZE and FREEZE_WHITE_PAGE share one action, so they count as the same mode for timing.
     */
    private fun eventActionFrom3dMode(mode3d: Mode3d): AnalyticsApp.EventAction? {
        return when (mode3d) {
            Mode3d.AR -> AnalyticsApp.EventAction.MODE_AR
            Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE -> AnalyticsApp.EventAction.MODE_FREEZE
            Mode3d.VIEWER -> AnalyticsApp.EventAction.MODE_360
            Mode3d.FREEZE_PRECOMPUTED -> AnalyticsApp.EventAction.MODE_FREEZE_PRECOMPUTED
            else -> null
        }
    }

    @JvmStatic
    fun itemChoosed(furniture: Furniture, item: PartChooserItem?) {
        if (item == null) {
            return
        }

        // Only part items of accessory or shade type and theme items are reported; every other
        // type sends nothing.
        when (item.type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM -> {
                when (item.part().partType()) {
                    ModelType.accessory, ModelType.shade -> partChoosed(furniture, item.part())
                    else -> { /* no-op */ }
                }
            }
            PartChooserItem.PartChooserItemType.THEME_ITEM -> themeChoosed(furniture, item.theme())
            else -> { /* no-op */ }
        }

    }

    private fun partChoosed(product: Furniture, part: FurniturePart) {
        appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.event {
            it.category = AnalyticsApp.EventCategory.CONFIGURATOR.analyticsKey
            // itemChoosed passes only accessory or shade parts, so the throwing branch is not
            // reached from there.
            val eventType = when (part.partType()) {
                ModelType.accessory -> AnalyticsApp.EventAction.ACCESSORY
                ModelType.shade -> AnalyticsApp.EventAction.SHADE
                else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
            }
            it.action = eventType.analyticsKey
            addItemCustomInfo(it, product, part.id(), part.reference(), part.name(), part.family())
        })
    }

    private fun themeChoosed(product: Furniture, theme: BaseTheme<*>) {
        appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.event {
            it.category = AnalyticsApp.EventCategory.CONFIGURATOR.analyticsKey
            it.action = AnalyticsApp.EventAction.THEME.analyticsKey
            it.label = theme.name()
            // Uses the theme's reference when it is non-empty; a null or empty reference falls
            // back to the links joined as "key: name", so two links give "a: Oak, b: Ash".
            val reference: String = theme.reference()?.let {
                if (!it.isNullOrEmpty()) {
                    it
                } else {
                    theme.links().joinToString(", ") { link ->
                        "${link.key}: ${link.name}"
                    }
                }
            } ?: theme.links().joinToString(", ") { link ->
                "${link.key}: ${link.name}"
            }
            addItemCustomInfo(it, product, theme.id(), reference, theme.name(), theme.family())
        })
    }

    private fun addItemCustomInfo(it: AnalyticsApp.FirebaseEventData, product: Furniture,
                                  id: Long, reference: String, name: String, family: String?) {
        // Product fields are added before the part fields, so each item event carries both sets of
        // keys.
        addProductCustomInfo(it, product)
        it.params[AnalyticsApp.EventKey.PART_ID.actionTextId] = id.toString()
        it.params[AnalyticsApp.EventKey.PART_REF.actionTextId] = reference
        it.params[AnalyticsApp.EventKey.PART_NAME.actionTextId] = name
        family?.let { _family -> it.params[AnalyticsApp.EventKey.PART_FAMILY.actionTextId] = _family}
    }

    @JvmStatic
    fun sendBasicEvent(eventAction: AnalyticsApp.GeneralEventAction, eventLabel: String? = null) {
        appWrapper.sendEvent(AnalyticsApp.FirebaseEventData.event {
            it.category = AnalyticsApp.EventCategory.APPLICATION.analyticsKey
            it.action = eventAction.analyticsKey
            // A null or empty label leaves the label unset instead of sending an empty one.
            if (eventLabel != null && !eventLabel.isEmpty()) {
                it.label = eventLabel
            }
        })
    }

    @JvmStatic
    fun setMarkerlessARSupport(support: AnalyticsApp.MarkerlessSupport) {
        // Sets a user property rather than sending an event, through the same wrapper, so it is
        // dropped if initialize has not run yet.
        appWrapper.setProperty(AnalyticsApp.MarkerlessEventKey.MARKERLESS_COMPATIBILITY.analyticsKey, support.analyticsKey)
    }
}
