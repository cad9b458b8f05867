/*
 * Holds case-number lookup tables for Mode3d, ActionButton.Type and OnboardingPage.MediaType. Each
 * array is sized by values().length, indexed by ordinal(), and filled once in the static
 * initializer on first use of the class, so reordering an enum's constants leaves the case numbers
 * unchanged. Entries that are never assigned keep the default 0, which no listed case number uses
 * because numbering starts at 1.
 */
package app.sender;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import app.ui.viewer.bar.buttons.ActionButton;

/**
 * 枚举 switch 语句使用的序号映射表
 */
@SuppressWarnings("WeakerAccess")
public final class ModeSwitchMaps {
    /**
     * AR maps to 1 and VIEWER to 2; any further Mode3d constant reads 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d = new int[Mode3d.values().length];
    /**
     * A one-entry table in which only CAMERA_MODES_OPENED is set, to 1. A lookup for any other
     * type, including CAMERA_MODES, yields 0.
     */
    public static final int[] $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type;
    /**
     * Numbers 43 ActionButton.Type constants 1 through 43 in the order the static block writes
     * them. CAMERA_MODES_OPENED is not among them and reads 0 here, the reverse of the table
     * above.
     */
    public static final int[] $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$;
    /**
     * BUTTON, CENTER_PHOTO and GIF map to 1, 2 and 3.
     */
    public static final int[] $SwitchMap$app$sender$OnboardingPage$MediaType;

    static {
        // Runs after the Mode3d field initializer, so that table already exists. The other three
        // are allocated just before their entries are written; writing to them first would hit a
        // null array and fail class initialization.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.AR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.VIEWER.ordinal()] = 2;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type = new int[ActionButton.Type.values().length];
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type[ActionButton.Type.CAMERA_MODES_OPENED.ordinal()] = 1;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$ = new int[ActionButton.Type.values().length];
        // Numbers follow the written order, not enum order: POIC, listed sixth, gets 6, and
        // WHITEPAGE_TAKE_PHOTO, listed last, gets 43. A constant added to ActionButton.Type
        // without a line here stays at 0.
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.ADD_FURNITURE.ordinal()] = 1;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.BOOKMARKS.ordinal()] = 2;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.CAMERA_MODES.ordinal()] = 3;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.CART.ordinal()] = 4;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.CONFIGURE_ACCESSORIES.ordinal()] = 5;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.POIC.ordinal()] = 6;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.CONFIGURE_SHADES.ordinal()] = 7;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.THEMES.ordinal()] = 8;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DATASHEET.ordinal()] = 9;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DRAWING_CLEAR.ordinal()] = 10;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DRAWING_REDO.ordinal()] = 11;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DRAWING_UNDO.ordinal()] = 12;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DRAWING_VALIDATE.ordinal()] = 13;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.ERASER_CORRECTION_APPLY.ordinal()] = 14;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.ERASER_CORRECTION_CANCEL.ordinal()] = 15;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.ERASER_CORRECTION_RESET.ordinal()] = 16;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.ERASER_CORRECTION_VALIDATE.ordinal()] = 17;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.LINE_EDITOR_CLEAR.ordinal()] = 18;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 19;
        // Each constant appears once in this table. Writing the same ordinal twice would let the
        // later number overwrite the earlier one.
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.DIRECT_SEND.ordinal()] = 20;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.MULTI_SELECTION.ordinal()] = 21;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.NEXT_PRODUCT.ordinal()] = 22;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.POII.ordinal()] = 23;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PREVIOUS_PRODUCT.ordinal()] = 24;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PRICE_TOGGLE.ordinal()] = 25;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.CAPTURE_EDIT.ordinal()] = 26;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PROJECT_CREATE_CAPTURE.ordinal()] = 27;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PROJECT_CREATE_ROOM.ordinal()] = 28;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PROJECT_EDIT.ordinal()] = 29;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PROJECT_SAVE.ordinal()] = 30;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.REMOVE_FURNITURE.ordinal()] = 31;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.REPLACE_FURNITURE.ordinal()] = 32;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.RESET.ordinal()] = 33;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.RESET_AR.ordinal()] = 34;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PHOTO.ordinal()] = 35;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.PHOTO_SHARE.ordinal()] = 36;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.SWITCH_360.ordinal()] = 37;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.SWITCH_AR.ordinal()] = 38;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.VERTICALITY_VALIDATE.ordinal()] = 39;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.WEB.ordinal()] = 40;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.WHITEPAGE_CANCEL.ordinal()] = 41;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.WHITEPAGE_OPEN_CAMERA.ordinal()] = 42;
        $SwitchMap$app$ui$viewer$bar$buttons$ActionButton$Type$[ActionButton.Type.WHITEPAGE_TAKE_PHOTO.ordinal()] = 43;
        // Sized from OnboardingPage.MediaType.values().length, so every MediaType ordinal,
        // assigned or not, is a valid index.
        $SwitchMap$app$sender$OnboardingPage$MediaType = new int[OnboardingPage.MediaType.values().length];
        $SwitchMap$app$sender$OnboardingPage$MediaType[OnboardingPage.MediaType.BUTTON.ordinal()] = 1;
        $SwitchMap$app$sender$OnboardingPage$MediaType[OnboardingPage.MediaType.CENTER_PHOTO.ordinal()] = 2;
        $SwitchMap$app$sender$OnboardingPage$MediaType[OnboardingPage.MediaType.GIF.ordinal()] = 3;
    }
}
