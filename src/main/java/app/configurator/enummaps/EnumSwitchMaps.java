/*
 * Builds three int tables, one for each of the FeatureFlag, FloatParameter and InteractionMode
 * enums nested in ControllerApp, that turn a constant's ordinal into a small case number starting
 * at 1. Each table gets one slot per constant of its enum and is filled once by the static
 * initializer when the class is first initialized, so callers need no setup call. Code that
 * branches on a flag, a float parameter or an interaction mode can index the matching table with
 * the constant's ordinal() and switch on the number it gets back. Any constant not listed keeps
 * the array default of 0, which matches none of the numbers assigned here.
 */
package app.configurator.enummaps;

import app.analytics.events.ControllerApp;

/**
 * Lookup tables that map each enum constant's ordinal to its case index in switch statements.
 */
public final class EnumSwitchMaps
{
    /**
     * Indexed by FeatureFlag ordinal; it holds 1 to 76 for the listed flags, in the order they are
     * assigned, and 0 for any other flag. The allocation and the first entry,
     * CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT set to 1, share the first statement of the static
     * block.
     */
    public static final int[] featureFlagMap;
    /**
     * Indexed by FloatParameter ordinal; CAMERA_FOV_FACTOR maps to 1 and
     * RALRALIX_VIEW_ANGLE_VERTICAL to 16, and any other constant stays at 0.
     */
    public static final int[] floatParameterMap;
    /**
     * Indexed by InteractionMode ordinal, with values running from 1 for SELECTION to 10 for
     * POINT_CLOUD.
     */
    public static final int[] interactionModeMap;
    
    static {
        (featureFlagMap = new int[ControllerApp.FeatureFlag.values().length])[ControllerApp.FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT.ordinal()] = 1;
        // The slot is found by calling ordinal() during class initialization, not by a fixed
        // position. If FeatureFlag constants are reordered or new ones inserted, each number still
        // lands under its own constant. For example, if IS_CART_ENABLED had ordinal 7, slot 7
        // would hold 2.
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.IS_CART_ENABLED.ordinal()] = 2;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.IS_I3DB_ENABLED.ordinal()] = 3;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISABLE_POI_MOBILITY.ordinal()] = 4;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_ACCESSORIES_IN_RECAP.ordinal()] = 5;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP.ordinal()] = 6;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_DIMENSIONS_IN_METERS.ordinal()] = 7;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP.ordinal()] = 8;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_RATING_POP_UP_WHEN_ENGAGED.ordinal()] = 9;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS.ordinal()] = 10;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_SHADE_FAMILY_IN_CHOOSERS.ordinal()] = 11;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_SHADE_REF_IN_CHOOSERS.ordinal()] = 12;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN.ordinal()] = 13;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN.ordinal()] = 14;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_ADVANCED_SELECTION_EFFECT.ordinal()] = 15;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_ALIGNMENT_FROM_BEHIND.ordinal()] = 16;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_ANTIALIAS.ordinal()] = 17;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE.ordinal()] = 18;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING.ordinal()] = 19;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_AUTO_HELP_IN_AR.ordinal()] = 20;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_AUTOMATIC_TESTS.ordinal()] = 21;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CACHED_JSON.ordinal()] = 22;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CAMERA_COLLISION.ordinal()] = 23;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CATALOG_ACCESS_CHOOSER.ordinal()] = 24;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CATALOG_OPENING_HINT.ordinal()] = 25;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_ALBUM.ordinal()] = 26;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BANNER_RECAP.ordinal()] = 27;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BOTTOM_UI.ordinal()] = 28;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BOOKMARKS.ordinal()] = 29;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_DATASHEET.ordinal()] = 30;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS.ordinal()] = 31;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_FURNITURE_REPLACE.ordinal()] = 32;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_CONFIG.ordinal()] = 33;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG.ordinal()] = 34;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_NAVIGATION.ordinal()] = 35;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP.ordinal()] = 36;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_DEBUG_DOWNLOAD.ordinal()] = 37;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_DIRECT_SEND.ordinal()] = 38;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_DIRECT_SEND_WITHOUT_RECAP.ordinal()] = 39;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_ECOLIX_APIS.ordinal()] = 40;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_FLOOR_LAYOUT_GENERATION.ordinal()] = 41;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_FURNITURE_ADJUSTMENT.ordinal()] = 42;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_INTERNAL_SCREENSHOTS.ordinal()] = 43;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_INTRODUCTIVE_VIDEO.ordinal()] = 44;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_LAST_FURNITURE_DELETION.ordinal()] = 45;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_MAGNETISM.ordinal()] = 46;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_MULTI_SELECTION.ordinal()] = 47;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_POIC_AT_STARTUP.ordinal()] = 48;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_POIC_BUTTON.ordinal()] = 49;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_PROJECT_SAVING_AUTOMATIC.ordinal()] = 50;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT.ordinal()] = 51;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_PROJECT_SIMPLIFIED_CREATION.ordinal()] = 52;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_SCENE_SCALE.ordinal()] = 53;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_SELECTION_GRID.ordinal()] = 54;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_SHADE_SPRINGBOARD.ordinal()] = 55;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION.ordinal()] = 56;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_STORE_MODE.ordinal()] = 57;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_THEME_BUTTON.ordinal()] = 58;
        // Case numbers follow the order of these assignments, not the alphabetical or ordinal
        // order of the constants. ENTER_CONFIG_WITH_LONG_PRESS takes 59 here, between the two
        // ENABLE_THEME entries.
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENTER_CONFIG_WITH_LONG_PRESS.ordinal()] = 59;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ENABLE_THEME_SEARCH.ordinal()] = 60;
        // The ARE_, HIDE_ and later prefixes continue the count from 61 rather than starting
        // again. That way each listed flag gets a distinct number, and a switch over these numbers
        // can tell every one of them apart.
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ARE_ACCESSORY_SECTIONS_ENABLED.ordinal()] = 61;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ARE_DATASHEET_WEB_LINKS_ENABLED.ordinal()] = 62;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.HIDE_EMPTY_CATEGORIES.ordinal()] = 63;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.HIDE_PARTS_TARGETS.ordinal()] = 64;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.HIDE_PRICE_DETAILS.ordinal()] = 65;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ARE_PRICES_ENABLED.ordinal()] = 66;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.ARE_PROJECTS_ENABLED.ordinal()] = 67;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.HIDE_THEME_WITHOUT_PRICE.ordinal()] = 68;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE.ordinal()] = 69;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.IS_A_SMARTPHONE.ordinal()] = 70;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.LINK_SHADE_PRICE_TO_FURNITURE_OPTION.ordinal()] = 71;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.NEEDS_3D_TUTORIAL.ordinal()] = 72;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.NEEDS_VUFORIA_DATA.ordinal()] = 73;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED.ordinal()] = 74;
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS.ordinal()] = 75;
        // The last flag takes 76. A flag added to the enum without a line here keeps 0, so it
        // reaches only a default branch of a switch over these numbers. Because values().length
        // sizes the array, a new constant never makes an index out of range.
        EnumSwitchMaps.featureFlagMap[ControllerApp.FeatureFlag.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT.ordinal()] = 76;
        (floatParameterMap = new int[ControllerApp.FloatParameter.values().length])[ControllerApp.FloatParameter.CAMERA_FOV_FACTOR.ordinal()] = 1;
        // The float-parameter table starts again at 1, with CAMERA_FOV_FACTOR set in the combined
        // allocate-and-assign statement above. Its numbers are independent of featureFlagMap, so
        // the same value stands for a different constant in each table.
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CAMERA_FLOOR_HEIGHT.ordinal()] = 2;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CAMERA_INITIAL_POSITION_FACTOR.ordinal()] = 3;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL.ordinal()] = 4;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL.ordinal()] = 5;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CONFIGURATOR_SELECTION_EFFECT_SCALE.ordinal()] = 6;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.CONFIGURATOR_TOOLBOX_ANIM_DURATION.ordinal()] = 7;
        // The table stores only case numbers, not the float values of the parameters.
        // DAYS_BEFORE_OUTDATED_CACHE simply becomes 8, and the real number of days is read
        // elsewhere.
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.DAYS_BEFORE_OUTDATED_CACHE.ordinal()] = 8;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.DAYS_BEFORE_REFRESH_SUGGESTION.ordinal()] = 9;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.DEMO_ROTATION_DELAY.ordinal()] = 10;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.DEMO_ROTATION_TIME_1_TURN.ordinal()] = 11;
        // The RALRALIX_ parameters take the final five numbers, 12 to 16, in the order they are
        // written here.
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.RALRALIX_FOV_FACTOR.ordinal()] = 12;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.RALRALIX_SIZE_HEIGHT.ordinal()] = 13;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.RALRALIX_SIZE_WIDTH.ordinal()] = 14;
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.RALRALIX_VIEW_ANGLE_HORIZONTAL.ordinal()] = 15;
        // 16 is the highest float-parameter number. As with the flags, a FloatParameter constant
        // left out of this block reads back as 0.
        EnumSwitchMaps.floatParameterMap[ControllerApp.FloatParameter.RALRALIX_VIEW_ANGLE_VERTICAL.ordinal()] = 16;
        (interactionModeMap = new int[ControllerApp.InteractionMode.values().length])[ControllerApp.InteractionMode.SELECTION.ordinal()] = 1;
        // InteractionMode numbering starts at SELECTION = 1 in the statement above. Each POIC_
        // pair takes two consecutive numbers, BACK before FRONT, covering 2 to 9.
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_ADD_BACK.ordinal()] = 2;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_ADD_FRONT.ordinal()] = 3;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_SHADE_BACK.ordinal()] = 4;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_SHADE_FRONT.ordinal()] = 5;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_CONFIG_BACK.ordinal()] = 6;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_CONFIG_FRONT.ordinal()] = 7;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_SELECT_BACK.ordinal()] = 8;
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POIC_SELECT_FRONT.ordinal()] = 9;
        // POINT_CLOUD closes the table at 10. All three tables are written only in this block,
        // during static initialization, which the JVM runs once per class loader before any field
        // is read, so readers see the tables fully filled.
        EnumSwitchMaps.interactionModeMap[ControllerApp.InteractionMode.POINT_CLOUD.ordinal()] = 10;
    }
}
