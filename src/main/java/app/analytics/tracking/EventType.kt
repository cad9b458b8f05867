package app.analytics.tracking

/** The analytics events of the configurator's tools panel, each under its [analyticsKey]. */
enum class EventType(val analyticsKey: String) {
    RALRALIX_TOOLS_OPENING("ralralix_tools_opening"),
    RALRALIX_EXPORT_ACCESSORIES_ALL("ralralix_export_accessories_all"),
    RALRALIX_EXPORT_ACCESSORIES_CURRENT("ralralix_export_accessories_current"),
    RALRALIX_EXPORT_MODELS_1_LEVEL_ALL("ralralix_export_models_1_level_all"),
    RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT("ralralix_export_models_1_level_current"),
    RALRALIX_EXPORT_MODELS_POSSIBILITIES_ALL("ralralix_export_models_possibilities_all"),
}
