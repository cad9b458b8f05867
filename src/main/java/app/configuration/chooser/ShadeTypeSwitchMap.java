/*
 * Translates ChooserCategoryType ordinals into case numbers for a switch: DEFAULT becomes 1, SHADE
 * becomes 2, and any other constant reads as 0.
 */
package app.configuration.chooser;

public final class ShadeTypeSwitchMap {
	public static final int[] shadeTypeSwitchMap = new int[app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData.ChooserCategoryType.values().length];

	static {
		shadeTypeSwitchMap[app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData.ChooserCategoryType.DEFAULT.ordinal()] = 1;
		shadeTypeSwitchMap[app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData.ChooserCategoryType.SHADE.ordinal()] = 2;
	}
}
