/*
 * Holds eight int tables that turn an enum constant's ordinal into a fixed case number, so a
 * switch can read table[value.ordinal()] and branch on small constants that do not change if the
 * enum's declarations are reordered. Each table is sized to its enum's constant count, so every
 * ordinal of that enum is a valid index. The static block fills every table once, when the class
 * is first initialized, before any lookup can run. Numbers start at 1 because an unassigned slot
 * keeps Java's default 0, which a switch treats as matching no listed case.
 */
package app.configuration.chooser;

import app.item.factory.DownloadScope;
import core.controller.listeners.events.RatingEvent;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;

/**
 *  Ordinal lookup tables used by switch statements over enums.
 */
public final class EnumSwitchMaps {

	/**
	 * There is one table per switch, and the four Mode3d tables are independent, so the same
	 * constant gets different numbers: WHITEPAGE_EDITOR is 1 here, 5 in mode3dPanelSwitchMap, 6 in
	 * mode3dToolSwitchMap and 0 in mode3dViewerSwitchMap.
	 */
	public static final int[] mode3dSwitchMap = new int[Mode3d.values().length];
	/**
	 * Indexed by CaptureType ordinal, and only USER and WHITEPAGE get nonzero entries.
	 */
	public static final int[] captureTypeSwitchMap = new int[BaseCapture.CaptureType.values().length];
	/**
	 * Indexed by DownloadScope ordinal; three scopes are mapped, and any other scope reads 0.
	 */
	public static final int[] downloadScopeSwitchMap = new int[DownloadScope.values().length];
	public static final int[] mode3dPanelSwitchMap = new int[Mode3d.values().length];
	public static final int[] mode3dToolSwitchMap = new int[Mode3d.values().length];
	/**
	 * Sized from the nested PartChooserItemType enum, so its length follows that enum when
	 * constants are added; new constants stay 0 until they are assigned below.
	 */
	public static final int[] partChooserItemTypeSwitchMap = new int[PartChooserItem.PartChooserItemType.values().length];
	public static final int[] mode3dViewerSwitchMap = new int[Mode3d.values().length];
	/**
	 * This is the largest table, with one slot per RatingEvent; the static block assigns 86
	 * constants, numbered 1 to 86 in the order written, so a value added to the enum but not
	 * listed here reads 0.
	 */
	public static final int[] ratingEventSwitchMap = new int[RatingEvent.values().length];
	
	static {
		// A lookup such as mode3dSwitchMap[mode.ordinal()] returns 1 for WHITEPAGE_EDITOR, 2 for
		// ERASER and 0 for every other mode; a null mode throws NullPointerException at ordinal()
		// before the table is read.
		mode3dSwitchMap[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 1;
		mode3dSwitchMap[Mode3d.ERASER.ordinal()] = 2;
		captureTypeSwitchMap[BaseCapture.CaptureType.USER.ordinal()] = 1;
		captureTypeSwitchMap[BaseCapture.CaptureType.WHITEPAGE.ordinal()] = 2;
		// Each number must stay unique within its table, since two constants sharing a number
		// would land in the same case branch; numbers in different tables are unrelated.
		downloadScopeSwitchMap[DownloadScope.REQUIRED.ordinal()] = 1;
		downloadScopeSwitchMap[DownloadScope.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 2;
		downloadScopeSwitchMap[DownloadScope.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
		// FREEZE is 7 here but 2 in mode3dViewerSwitchMap below, so changing a number requires
		// changing the matching case label in the switch that reads this table.
		mode3dPanelSwitchMap[Mode3d.AR.ordinal()] = 1;
		mode3dPanelSwitchMap[Mode3d.LINE_EDITOR.ordinal()] = 2;
		mode3dPanelSwitchMap[Mode3d.MASK_EDITOR.ordinal()] = 3;
		mode3dPanelSwitchMap[Mode3d.VERTICALITY.ordinal()] = 4;
		mode3dPanelSwitchMap[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 5;
		mode3dPanelSwitchMap[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 6;
		mode3dPanelSwitchMap[Mode3d.FREEZE.ordinal()] = 7;
		// Covers tool modes only; AR, FREEZE and VIEWER are not listed, so they read 0 in this
		// table.
		mode3dToolSwitchMap[Mode3d.MASK_EDITOR.ordinal()] = 1;
		mode3dToolSwitchMap[Mode3d.ERASER.ordinal()] = 2;
		mode3dToolSwitchMap[Mode3d.LINE_EDITOR.ordinal()] = 3;
		mode3dToolSwitchMap[Mode3d.VERTICALITY.ordinal()] = 4;
		mode3dToolSwitchMap[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 5;
		mode3dToolSwitchMap[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 6;
		partChooserItemTypeSwitchMap[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 1;
		partChooserItemTypeSwitchMap[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 2;
		mode3dViewerSwitchMap[Mode3d.VIEWER.ordinal()] = 1;
		mode3dViewerSwitchMap[Mode3d.FREEZE.ordinal()] = 2;
		// Numbers follow the listing order, not the enum's ordinals: if ADD_FURNITURE were ordinal
		// 5, slot 5 would hold 1.
		ratingEventSwitchMap[RatingEvent.ADD_FURNITURE.ordinal()] = 1;
		ratingEventSwitchMap[RatingEvent.BANNER_COLLAPSE.ordinal()] = 2;
		ratingEventSwitchMap[RatingEvent.BOOKMARKS.ordinal()] = 3;
		ratingEventSwitchMap[RatingEvent.CART.ordinal()] = 4;
		ratingEventSwitchMap[RatingEvent.CONFIGURE_ACCESSORIES.ordinal()] = 5;
		ratingEventSwitchMap[RatingEvent.CONFIGURE_SHADES.ordinal()] = 6;
		ratingEventSwitchMap[RatingEvent.DATASHEET.ordinal()] = 7;
		ratingEventSwitchMap[RatingEvent.DIRECT_SEND.ordinal()] = 8;
		ratingEventSwitchMap[RatingEvent.DRAWING_BEGIN.ordinal()] = 9;
		ratingEventSwitchMap[RatingEvent.DRAWING_CLEAR.ordinal()] = 10;
		ratingEventSwitchMap[RatingEvent.DRAWING_REDO.ordinal()] = 11;
		ratingEventSwitchMap[RatingEvent.DRAWING_UNDO.ordinal()] = 12;
		ratingEventSwitchMap[RatingEvent.DRAWING_VALIDATE.ordinal()] = 13;
		ratingEventSwitchMap[RatingEvent.EMPTY_CLICK_BY_USER.ordinal()] = 14;
		ratingEventSwitchMap[RatingEvent.EMPTY_CLICK_NOT_BY_USER.ordinal()] = 15;
		ratingEventSwitchMap[RatingEvent.ERASER_FIX_APPLY.ordinal()] = 16;
		ratingEventSwitchMap[RatingEvent.ERASER_FIX_BEGIN.ordinal()] = 17;
		ratingEventSwitchMap[RatingEvent.ERASER_FIX_CANCEL.ordinal()] = 18;
		ratingEventSwitchMap[RatingEvent.ERASER_FIX_RESET.ordinal()] = 19;
		ratingEventSwitchMap[RatingEvent.ERASER_FIX_VALIDATE.ordinal()] = 20;
		ratingEventSwitchMap[RatingEvent.LINE_EDITOR_BEGIN.ordinal()] = 21;
		ratingEventSwitchMap[RatingEvent.LINE_EDITOR_CLEAR.ordinal()] = 22;
		ratingEventSwitchMap[RatingEvent.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 23;
		ratingEventSwitchMap[RatingEvent.NEXT_PRODUCT.ordinal()] = 24;
		ratingEventSwitchMap[RatingEvent.PHOTO.ordinal()] = 25;
		ratingEventSwitchMap[RatingEvent.PREVIOUS_PRODUCT.ordinal()] = 26;
		ratingEventSwitchMap[RatingEvent.PROJECT_SAVE.ordinal()] = 27;
		ratingEventSwitchMap[RatingEvent.PROJECT_TOP_LABEL.ordinal()] = 28;
		ratingEventSwitchMap[RatingEvent.PROJECT_TOP_PRICE.ordinal()] = 29;
		ratingEventSwitchMap[RatingEvent.PROJECT_TOP_MULTISELECTION.ordinal()] = 30;
		ratingEventSwitchMap[RatingEvent.POIC.ordinal()] = 31;
		ratingEventSwitchMap[RatingEvent.POII.ordinal()] = 32;
		ratingEventSwitchMap[RatingEvent.PRICE_TOGGLE.ordinal()] = 33;
		ratingEventSwitchMap[RatingEvent.PROCESSING_STOPPED.ordinal()] = 34;
		ratingEventSwitchMap[RatingEvent.PROJECT_CREATE.ordinal()] = 35;
		ratingEventSwitchMap[RatingEvent.PROJECT_EDIT.ordinal()] = 36;
		ratingEventSwitchMap[RatingEvent.RATING_ACTION_ACCEPT.ordinal()] = 37;
		ratingEventSwitchMap[RatingEvent.RATING_ACTION_DECLINE.ordinal()] = 38;
		ratingEventSwitchMap[RatingEvent.RATING_ACTION_LATER.ordinal()] = 39;
		ratingEventSwitchMap[RatingEvent.RATING_TEST_ACCEPT.ordinal()] = 40;
		ratingEventSwitchMap[RatingEvent.RATING_TEST_DECLINE.ordinal()] = 41;
		ratingEventSwitchMap[RatingEvent.RATING_TEST_LATER.ordinal()] = 42;
		ratingEventSwitchMap[RatingEvent.RATING_UNHAPPY_ACCEPT.ordinal()] = 43;
		ratingEventSwitchMap[RatingEvent.RATING_UNHAPPY_DECLINE.ordinal()] = 44;
		ratingEventSwitchMap[RatingEvent.RATING_UNHAPPY_LATER.ordinal()] = 45;
		ratingEventSwitchMap[RatingEvent.REMOVE_FURNITURE.ordinal()] = 46;
		ratingEventSwitchMap[RatingEvent.REPLACE_FURNITURE.ordinal()] = 47;
		ratingEventSwitchMap[RatingEvent.RESET.ordinal()] = 48;
		ratingEventSwitchMap[RatingEvent.SETTINGS.ordinal()] = 49;
		// Entries from 50 to 76 continue the same consecutive run; a new constant can take the
		// next free number, 87, without renumbering later entries or their case labels.
		ratingEventSwitchMap[RatingEvent.RALRALIX_TOOLS_OPENING.ordinal()] = 50;
		ratingEventSwitchMap[RatingEvent.RALRALIX_FROM_FILE.ordinal()] = 51;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_DIMENSION_CHECKER_ALL.ordinal()] = 52;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_ECOLIX_ALL.ordinal()] = 53;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_POSSIBILITIES_ALL.ordinal()] = 54;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED.ordinal()] = 55;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_POSSIBILITIES_CURRENT.ordinal()] = 56;
		ratingEventSwitchMap[RatingEvent.RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED.ordinal()] = 57;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_CURRENT.ordinal()] = 58;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT.ordinal()] = 59;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_ALL.ordinal()] = 60;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_1_LEVEL_ALL.ordinal()] = 61;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_JSON_CURRENT.ordinal()] = 62;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL.ordinal()] = 63;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT.ordinal()] = 64;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_ACCESSORIES_ALL.ordinal()] = 65;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_ACCESSORIES_CURRENT.ordinal()] = 66;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_POSSIBILITIES_ALL.ordinal()] = 67;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_POSSIBILITIES_CURRENT.ordinal()] = 68;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_FURNITURES_ALL.ordinal()] = 69;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_FURNITURE_CURRENT.ordinal()] = 70;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_THEMES_CURRENT.ordinal()] = 71;
		ratingEventSwitchMap[RatingEvent.RALRALIX_SCREENSHOTS_THEMES_ALL.ordinal()] = 72;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_ACCESSORIES_ALL.ordinal()] = 73;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_POSSIBILITIES_ALL.ordinal()] = 74;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_MODELS_POSSIBILITIES_CURRENT.ordinal()] = 75;
		ratingEventSwitchMap[RatingEvent.RALRALIX_EXPORT_ACCESSORIES_CURRENT.ordinal()] = 76;
		ratingEventSwitchMap[RatingEvent.SWITCH_3D.ordinal()] = 77;
		ratingEventSwitchMap[RatingEvent.THEMES.ordinal()] = 78;
		ratingEventSwitchMap[RatingEvent.VERTICALITY_BEGIN.ordinal()] = 79;
		ratingEventSwitchMap[RatingEvent.VERTICALITY_VALIDATE.ordinal()] = 80;
		ratingEventSwitchMap[RatingEvent.WEB.ordinal()] = 81;
		ratingEventSwitchMap[RatingEvent.WHITEPAGE_BEGIN.ordinal()] = 82;
		ratingEventSwitchMap[RatingEvent.WHITEPAGE_CANCEL.ordinal()] = 83;
		ratingEventSwitchMap[RatingEvent.WHITEPAGE_OPEN_CAMERA.ordinal()] = 84;
		ratingEventSwitchMap[RatingEvent.WHITEPAGE_TAKE_PHOTO.ordinal()] = 85;
		// This is the last assignment, and 86 is the highest number this table holds, so no slot
		// ever matches a case label above 86.
		ratingEventSwitchMap[RatingEvent.WHITEPAGE_VALIDATE.ordinal()] = 86;
	}
}
