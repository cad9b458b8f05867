/*
 * Maps ConfigurationType ordinals to fixed case numbers: ACCESSORIES is 1, SHADES is 2 and THEMES
 * is 3, while any other constant keeps the default 0.
 */
package app.configuration.chooser;

public final class CategorySwitchMap {
	public static final int[] configurationTypeSwitchMap = new int[app.configuration.chooser.ConfiguratorChooser.ConfigurationType.values().length];

	static {

		configurationTypeSwitchMap[app.configuration.chooser.ConfiguratorChooser.ConfigurationType.ACCESSORIES.ordinal()] = 1;
		configurationTypeSwitchMap[app.configuration.chooser.ConfiguratorChooser.ConfigurationType.SHADES.ordinal()] = 2;
		configurationTypeSwitchMap[app.configuration.chooser.ConfiguratorChooser.ConfigurationType.THEMES.ordinal()] = 3;
	}
}
