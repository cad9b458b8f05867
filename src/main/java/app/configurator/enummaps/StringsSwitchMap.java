/*
 * Builds a fixed lookup table that turns any constant of the Strings enum into a small positive
 * integer, indexed by the constant's ordinal rather than by its name. A single static initializer
 * fills the table once, when the class is first initialized, and nothing else in this class writes
 * to it. Code that branches on a Strings value can read the table at value.ordinal() and switch on
 * the resulting number, which stays tied to the constant even if the enum's constants are
 * reordered. The numbers 1 through 86 are given out in the order the assignments are listed, not
 * in the enum's declaration order.
 */
package app.configurator.enummaps;

import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * Switch enum redirector for "Strings" enum.
 */
public final class StringsSwitchMap {
    /**
     * Holds one slot per Strings constant, where slot k carries the number for the constant whose
     * ordinal is k. The field is final, so the array reference never changes, but its elements are
     * plain ints. A slot that no line below assigns keeps the int default of 0, which lies outside
     * the range 1 to 86 used here. So a constant added to Strings without a matching line reads
     * back as 0 and matches none of the numbered cases.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings;

    static {
        // Sizing by Strings.values().length rather than a literal 86 keeps every ordinal a valid
        // index even when the enum grows, so a lookup on a newer constant yields 0 instead of
        // throwing ArrayIndexOutOfBoundsException.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings = new int[Strings.values().length];
        // Each line writes into the slot chosen by ordinal(), so the stored number follows the
        // constant and not its position: if APPLICATION_ID were declared third, its ordinal would
        // be 2 and slot 2 would receive 1.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.APPLICATION_ID.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.BAD_VERSION.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.BUY_URL.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_CONTACT.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_CONFIG_HEADER.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_COURTESY.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_GENERIC_TEXT.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_INTRODUCTION.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_INTRODUCTION_BIS.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_TITLE.ordinal()] = 10;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_DEPTH.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_HEIGHT.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_UNITS.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_WIDTH.ordinal()] = 15;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_INDICATIVE.ordinal()] = 16;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_TOTAL.ordinal()] = 17;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES.ordinal()] = 18;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_QUANTITY.ordinal()] = 19;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_SUBJECT.ordinal()] = 20;
        // The numbering continues one per line with no gaps. CART_EMAIL_SUBJECT above got 20, and
        // the three CATALOG_DEFAULT_DIMENSION constants take 21, 22 and 23, following their X, Y
        // and Z suffixes.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_X.ordinal()] = 21;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_Y.ordinal()] = 22;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_Z.ordinal()] = 23;
        // Tracing one lookup: with k as COLON's ordinal, table[k] is 24, so a switch over the
        // looked-up number takes its case 24 branch when given COLON.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.COLON.ordinal()] = 24;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER.ordinal()] = 25;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE.ordinal()] = 26;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE.ordinal()] = 27;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE.ordinal()] = 28;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_N_PRODUCTS.ordinal()] = 29;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_SELECTION_MULTIPLE.ordinal()] = 30;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CURRENCY_DEFAULT.ordinal()] = 31;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CREDENTIALS_AUTOLOG.ordinal()] = 32;
        // The ERROR_ constants occupy the unbroken block 33 to 55, so every value in that range
        // belongs to an ERROR_ constant. Nothing in this class depends on that grouping.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_CAPTURE_CREATION.ordinal()] = 33;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_GENERIC.ordinal()] = 34;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_MASK_CREATION.ordinal()] = 35;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_NO_MARKER.ordinal()] = 36;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_NO_MODEL.ordinal()] = 37;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ACCESSORY.ordinal()] = 38;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ACCESSORY_NO_ROOM.ordinal()] = 39;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT.ordinal()] = 40;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT_DOWNLOAD.ordinal()] = 41;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE.ordinal()] = 42;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL.ordinal()] = 43;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_DOWNLOAD.ordinal()] = 44;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE.ordinal()] = 45;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_NO_ROOM.ordinal()] = 46;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_REMOVE.ordinal()] = 47;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_INVALID.ordinal()] = 48;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_DELETED.ordinal()] = 49;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE.ordinal()] = 50;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_VERSION_UNREADABLE.ordinal()] = 51;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_SCREENSHOT_CREATION.ordinal()] = 52;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WEB_LINK_MISSING.ordinal()] = 53;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WHITE_PAGE_DETECTION.ordinal()] = 54;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS.ordinal()] = 55;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.EXTERNAL_ANALYTICS_ORIGIN.ordinal()] = 56;
        // The KG and LB variants for max load and for weight unit get adjacent numbers, 57 and 58,
        // then 59 and 60.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_MAX_LOAD_TITLE_KG.ordinal()] = 57;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_MAX_LOAD_TITLE_LB.ordinal()] = 58;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_WEIGHT_UNIT_KG.ordinal()] = 59;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_WEIGHT_UNIT_LB.ordinal()] = 60;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.LANGUAGE_CODE.ordinal()] = 61;
        // NO_POI_TTLE is written exactly as the constant is declared in Strings. The reference
        // must match the enum name, or this class fails to compile.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.NO_POI_TTLE.ordinal()] = 62;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.NO_POI_DESCRIPTION.ordinal()] = 63;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_ACCESSORY_TITLE.ordinal()] = 64;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_DEFAULT_CATEGORY.ordinal()] = 65;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_THEME_TITLE.ordinal()] = 66;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PROJECT_DEFAULT_NAME.ordinal()] = 67;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ACCESSORY_HEADER.ordinal()] = 68;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_BASE_PRICE.ordinal()] = 69;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_REFERENCE.ordinal()] = 70;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ON.ordinal()] = 71;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_SHORT_REFERENCE.ordinal()] = 72;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_OPAQUE.ordinal()] = 73;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ROTATED.ordinal()] = 74;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_SHADE_HEADER.ordinal()] = 75;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ASSEMBLY_THEME_HEADER.ordinal()] = 76;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_THEME_HEADER.ordinal()] = 77;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ROOM_SURFACE_INFORMATION.ordinal()] = 78;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_OVERLAY.ordinal()] = 79;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_PROJECT_CUSTOMER.ordinal()] = 80;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_PROJECT_LOGIN.ordinal()] = 81;
        // Constants are referenced by name, so renaming or removing one in Strings breaks
        // compilation of this class. Reordering or inserting constants does not, because only
        // ordinal() is consulted when the table is filled.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RALRALIX_EMPTY_G3DJ.ordinal()] = 82;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RALRALIX_EMPTY_I3DB.ordinal()] = 83;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SEARCH_ITEM_ALL.ordinal()] = 84;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SEARCH_STRING_LABEL.ordinal()] = 85;
        // SENTENCE_ECOTAX takes the last number, 86, equal to the count of assignments. A constant
        // added after it needs 87 so that numbers stay unique, because two constants sharing one
        // number could not be told apart by a switch reading this table.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SENTENCE_ECOTAX.ordinal()] = 86;
    }
}
