package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Shade;

import text.Pair;
import text.function.Func2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utils class to compute default parts during all the possible actions a user can do.
 */
public final class PartsUtils {
	public static List<Accessory> accessoriesToRemoveOnAccessoryLoad(
		final Configuration configuration,
		final Accessory accessoryToLoad,
		final List<Long> manuallySelectedAccessories,
		final Func2<Configuration, PartInstance, Accessory> accessoryOnParentAndLocation
	) {
		return AccessoryOperations.accessoriesToRemoveFor(
			configuration,
			accessoryToLoad,
			manuallySelectedAccessories,
			accessoryOnParentAndLocation
		);
	}

	/** Compute the diff of the configuration as the user added accessories to see. */
	public static <T extends BasePart<?>> List<T> computeDiff(
		final PartsCreator partsCreator,
		final Configuration configurationWithRelationships,
		final List<T> parts
	) {
		// The returned list is always the input list unchanged; the diff is delivered only through
		// the register calls on partsCreator.
		if (!partsCreator.needsDiff()) {
			return parts;
		}
		/*
		 * We want to be very explicit on our registration:
		 * - The Selected Parts List,
		 * - The Deselected Parts List.
		 */
		/*
		 * We need those:
		 * - An ID identifier,
		 * - Be on the type of the object as there may be a doublon from one type to another due to referenceID from an Accessory and from a Shade.
		 * So a referenceID is the Pair<PartType,ID>
		 */
		final Map newPartsMap = new HashMap<>();
		final Map<Pair<?, Long>, BasePart<?>> notUsedMap = new HashMap<>();
		/*
		 * Work on a copy of the configuration to store the displayed parts.
		 */
		final Configuration updateableCopy = configurationWithRelationships.copy();
		/*
		 * Run through all the parts with this copy.
		 */
		for (final T part : parts) {
			// The key pairs part type with id because an accessory and a shade can share an id. An
			// accessory and a shade both with id 12 get two distinct keys.
			final Pair<?, Long> referenceID = new Pair<>(part.partType(), part.id());
			/*
			 * If the part is not already present in the original configuration, we add it to the Selected Parts List.
			 */
			if (
				!newPartsMap.containsKey(referenceID) && !configurationWithRelationships.isBasePartInConfiguration(part)
			) {
				// Only parts absent from the original configuration count as new, and the first
				// part seen under a key wins.
				newPartsMap.put(referenceID, part);
			}
			/*
			 * Using the copy to store the displayed part, we collect every part displayed along with it.
			 */
			for (final BasePart<?> displayedPart : updateableCopy.storeDisplayedPart(part)) {
				final Pair<?, Long> displayedReferenceID = new Pair<>(
					displayedPart.partType(),
					displayedPart.id()
				);
				// The first part reported under a key is kept; later duplicates are ignored.
				if (!notUsedMap.containsKey(displayedReferenceID)) {
					notUsedMap.put(displayedReferenceID, displayedPart);
				}
			}
		}
		/*
		 * Keep only the collected parts that are no longer in the updated copy.
		 */
		final Map trulyNotUsed = new HashMap<>();
		// A part displaced by one stored part but put back by a later one is still in the copy, so
		// it is not reported. For example, A displaces X, then B restores X, and X stays out of
		// the removed parts.
		for (final BasePart<?> part : notUsedMap.values()) {
			/*
			 * We check for each part, if it's truly not used and add it to the deselected map.
			 */
			if (!updateableCopy.isBasePartInConfiguration(part)) {
				trulyNotUsed.put(new Pair<>(part.partType(), part.id()), part);
			}
		}
		/*
		 * Feed and return the parts.
		 */
		partsCreator.registerRemovedParts(trulyNotUsed);
		// Removed parts are registered before new ones, and both maps may be empty.
		partsCreator.registerNewPart(newPartsMap);
		return parts;
	}

	public static <T extends BasePart<?>> BasePart<?> createPartWithCache(
		final PartsCreator partsCreator,
		final Modifiable.ModifiableType type,
		final Configuration configuration,
		final PartToDisplay partToCreate,
		final Map<Long, T> cacheA,
		final Map<String, T> cacheB
	) {
		// This rejects a mismatch between the requested type and the part's type before the caches
		// are read.
		if (partToCreate.type != type) {
			throw new IllegalArgumentException("Cannot create " + type + " from the given type: " + partToCreate.type);
		}

		final BasePart<?> cachedPart = findInCache(type, configuration, partToCreate, cacheA, cacheB);

		/* A cached part is reused when it targets the same compatibility or when the creator allows it. */
		BasePart<?> partToAdd = null;
		if (cachedPart != null) {
			final boolean isSamePart = cachedPart.relationship().compatibility().targetId
				== partToCreate.partInstance.compatibility().targetId;
			// A cached part with a different compatibility target is reused only if the creator
			// reports it available for this configuration; otherwise a fresh part is created.
			if (isSamePart || partsCreator.isPartAvailable(configuration, partToCreate)) {
				// The cached instance is never placed in the configuration directly: a copy
				// without runtime info is bound to the requested instance and linked.
				partToAdd = cachedPart.copyWithoutRuntimeInfo(partToCreate.partInstance);
				partToAdd.linkTo(configuration);
			}
		}

		if (partToAdd == null) {
			partToAdd = partsCreator.createPart(configuration, partToCreate);
		}

		// When the creator returns null the caches are left untouched and null is returned.
		if (partToAdd != null) {
			// Both caches are overwritten under the new part's id and raw reference. The unchecked
			// casts assume the caches hold the same part kind as type.
			cacheA.put(partToAdd.id(), (T) partToAdd);
			cacheB.put(partToAdd.rawReference(), (T) partToAdd);
		}

		return partToAdd;
	}

	public static void applyInstanceState(
		final InstanceState instanceState,
		final ShadeOpacityStyle shadeOpacityStyle,
		final ShadeRotationStyle shadeRotationStyle
	) {
		/* ShadeOpacityStyle: first constant is not opaque, second is opaque, others leave the state as is. */
		switch (shadeOpacityStyle.ordinal()) {
			// The switch uses ordinals, so reordering or inserting ShadeOpacityStyle constants
			// changes which style sets opaque; only the first two constants touch the state.
			case 0:
				instanceState.setOpaque(false);
				break;
			case 1:
				instanceState.setOpaque(true);
				break;
			default:
				break;
		}
		/* ShadeRotationStyle: first constant is not rotated, second is rotated, others leave the state as is. */
		switch (shadeRotationStyle.ordinal()) {
			// The ShadeRotationStyle switch also uses ordinals: only the first two constants
			// change rotation, and reordering them flips the result.
			case 0:
				instanceState.setRotated(false);
				break;
			case 1:
				instanceState.setRotated(true);
				break;
			default:
				break;
		}
	}

	public static List<BasePart<?>> allAccessoriesFromTheme(
		final Configuration originalConf,
		final PartsCreator partsCreator
	) {
		/*
		 * To describe all the endpoints (i.e. the default parts), we want :
		 * - the Structure
		 * - every Accessory of the configuration
		 */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		// Without a structure, an empty list is returned without calling computeDiff, so no diff
		// is registered.
		if (originalConf.structure() == null) {
			return new ArrayList<>();
		}
		toDescribe.add(new AccessoryReplacement(originalConf.structure(), null, false, false));
		for (final Accessory accessory : originalConf.accessories().values()) {
			toDescribe.add(new AccessoryReplacement(accessory, null, false, false));
		}
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = originalConf;
		config.workingCopy = originalConf.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		// Overwriting makes existing accessories be replaced by their theme defaults instead of
		// only filling missing ones.
		config.overwriteExistingAccessories = true;
		config.includeAccessories = true;
		return computeDiff(partsCreator, originalConf, defaultPartsInternal(config));
	}

	public static List<BasePart<?>> allShadesFromTheme(final Configuration originalConf, final PartsCreator partsCreator) {
		/*
		 * To describe all the endpoints (i.e. the default parts), we want :
		 * - the Structure
		 * - every Accessory of the configuration
		 */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		if (originalConf.structure() == null) {
			return new ArrayList<>();
		}
		toDescribe.add(new AccessoryReplacement(originalConf.structure(), null, false, false));
		for (final Accessory accessory : originalConf.accessories().values()) {
			toDescribe.add(new AccessoryReplacement(accessory, null, false, false));
		}
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = originalConf;
		config.workingCopy = originalConf.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		// Overwriting makes existing shades be replaced by their theme defaults.
		config.overwriteExistingShades = true;
		config.includeShades = true;
		return computeDiff(partsCreator, originalConf, defaultPartsInternal(config));
	}

	public static BasePart<?> createShadeWithCache(
		final PartsCreator partsCreator,
		final Configuration configuration,
		final PartToDisplay partToCreate,
		final Map<Long, Shade> shadesCache,
		final Map<String, Shade> shadesNameCache
	) {
		return createPartWithCache(
			partsCreator,
			Modifiable.ModifiableType.SHADES,
			configuration,
			partToCreate,
			shadesCache,
			shadesNameCache
		);
	}

	public static BasePart<?> createAccessoryWithCache(
		final PartsCreator partsCreator,
		final Configuration configuration,
		final PartToDisplay partToCreate,
		final Map<Long, Accessory> accessoryCache,
		final Map<String, Accessory> accessoryNameCache
	) {
		return createPartWithCache(
			partsCreator,
			Modifiable.ModifiableType.ACCESSORIES,
			configuration,
			partToCreate,
			accessoryCache,
			accessoryNameCache
		);
	}

	/**
	 * This returns null when nothing is found. The id cache is keyed by part id and the text cache
	 * by raw reference.
	 */
	public static BasePart<?> findInCache(
		final Modifiable.ModifiableType type,
		final Configuration configuration,
		final PartToDisplay partToCreate,
		final Map<Long, ? extends BasePart<?>> cacheA,
		final Map<String, ? extends BasePart<?>> cacheB
	) {
		if (partToCreate.type != type) {
			throw new IllegalArgumentException("Cannot create " + type + " from the given type: " + partToCreate.type);
		}

		boolean searchID = false;
		boolean searchNick = false;
		final Object searched;

		/* Search from an ID first, else from the textual reference unless the config choice is used. */
		if (partToCreate.partId != null) {
			// An id takes precedence over the text reference. With no id and usesConfigChoice set,
			// nothing is searched and null is returned.
			searchID = true;
			searched = partToCreate.partId;
		} else if (!partToCreate.usesConfigChoice) {
			searchNick = true;
			searched = partToCreate.partAsText;
		} else {
			searched = null;
		}

		if ((searchID || searchNick) && searched != null) {
			/* Choose which cache to use. */
			final Map<?, ? extends BasePart<?>> cache = searchID ? cacheA : cacheB;
			final BasePart<?> part = cache.get(searched);
			// On a cache miss, the configuration's current parts are scanned. Any type other than
			// SHADES scans accessories, and a hit found there is not added to the cache.
			if (part == null) {
				/* Not cached: look for the part among those already in the configuration. */
				final Map<?, ? extends BasePart<?>> allParts = type == Modifiable.ModifiableType.SHADES
					? configuration.shades()
					: configuration.accessories();
				for (final BasePart<?> basePart : allParts.values()) {
					if (
						searchID && basePart.id() == partToCreate.partId
						|| searchNick && basePart.rawReference().equals(partToCreate.partAsText)
					) {
						return basePart;
					}
				}
			}
			return part;
		}
		return null;
	}

	/**
	 * Default accessories can also depend on manually selected Accessories which can have their own default parts.
	 */
	public static List<BasePart<?>> defaultPartsOnAccessoryLoad(
		final Configuration configuration,
		final PartsCreator partsCreator,
		final Accessory justLoaded,
		final List<Long> manuallySelectedParts,
		final boolean useApproximativeMatching
	) {
		/* All accessories to describe: the given one and the ones applied with it */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();

		/* Accessory currently on the same parent and location, replaced by the loaded one. */
		final Accessory oldAccessory = configuration.accessoryOnParentAndLocation(
			justLoaded.relationship().location().parentId,
			justLoaded.relationship().compatibility().targetId
		);
		final AccessoryReplacement loadedCompo = new AccessoryReplacement(justLoaded, oldAccessory, false, false);
		// The loaded accessory is always first in toDescribe. It replaces whatever accessory sits
		// on the same parent and compatibility target, which may be null.
		toDescribe.add(loadedCompo);

		/*
		 * We fetch the accessories to auto apply along with the loaded one.
		 */

		toDescribe.addAll(
			AccessoryOperations.accessoriesToAutoApplyFor(
				partsCreator,
				configuration,
				configuration.copy(),
				justLoaded,
				manuallySelectedParts,
				useApproximativeMatching
			)
		);

		/* The accessories are applied on a copy of the configuration. */
		final Configuration workingCopy = configuration.copy();

		/* Apply accessories previously mentioned. */
		final List<Accessory> loadedAccessories = new ArrayList<>();
		for (final AccessoryReplacement replacement : toDescribe) {
			loadedAccessories.add((Accessory) replacement.newModifiable);
		}
		// The loaded accessories were collected before this call. The fill and apply acts on
		// workingCopy, which the default parts below are computed from.
		AccessoryOperations.fillAndApplyAccessories(partsCreator, workingCopy, toDescribe, true);

		/* We compute the default parts of the updated working copy */
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = configuration;
		config.workingCopy = workingCopy;
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		config.recreateHierarchy = true;
		config.useApproximativeMatching = useApproximativeMatching;
		config.includeAccessories = true;
		config.includeShades = true;
		config.addMissingAutoApplies = true;
		// The loaded and auto-applied accessories come first, followed by their default
		// accessories and shades.
		final List<BasePart<?>> allParts = new ArrayList<>(loadedAccessories);
		allParts.addAll(defaultPartsInternal(config));
		return computeDiff(partsCreator, configuration, allParts);
	}

	public static List<BasePart<?>> defaultPartsOnShadeLoad(
		final Configuration configuration,
		final PartsCreator partsCreator,
		final Shade justLoaded,
		final Boolean useApproximativeMatching
	) {
		final List<Shade> output = new ArrayList<>();

		final Configuration updatedConfig = configuration.copy();
		/* Old shade on the config. */
		final Shade oldShade = configuration.shadeOnParentAndZone(
			justLoaded.relationship().location().parentId,
			justLoaded.relationship().compatibility().targetId
		);
		if (oldShade != null) {
			// The new shade inherits the runtime info of the shade it replaces, and this mutates
			// the justLoaded argument.
			justLoaded.copyRuntimeInfo(oldShade);
		}
		output.add(justLoaded);
		/* Add missing shades from justLoaded shade: */
		output.addAll(
			ShadeOperations.shadesToAutoApplyFor(partsCreator, configuration, updatedConfig, justLoaded, useApproximativeMatching)
		);
		/* Fill the shade data before anything. */
		partsCreator.fillShadesData(configuration.requireCatalog(), output);
		/* Now, let's setup the diff vs the initial configuration: */
		return computeDiff(partsCreator, configuration, new ArrayList<>(output));
	}

	/** Computes the default shades of the given accessories. */
	public static List<Shade> defaultShadesOfAccessories(
		final Configuration originalConfig,
		final PartsCreator partsCreator,
		final List<Accessory> accessories
	) {
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		for (final Accessory accessory : accessories) {
			toDescribe.add(new AccessoryReplacement(accessory, null, false, false));
		}
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = originalConfig;
		config.workingCopy = originalConfig.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		config.includeShades = true;
		final List<Shade> shades = new ArrayList<>();
		// Only includeShades is set, so every part returned here is a Shade and the cast holds.
		for (final BasePart<?> part : defaultPartsInternal(config)) {
			shades.add((Shade) part);
		}
		return computeDiff(partsCreator, originalConfig, shades);
	}

	public static List<BasePart<?>> defaultPartsOfEmptyConfiguration(
		final Configuration configuration,
		final PartsCreator partsCreator
	) {
		/*
		 * To describe all the endpoints (i.e. the default parts), we only want the Structure.
		 */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		if (configuration.structure() == null) {
			return new ArrayList<>();
		}
		toDescribe.add(new AccessoryReplacement(configuration.structure(), null, false, false));
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = configuration;
		config.workingCopy = configuration.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		config.includeAccessories = true;
		config.includeShades = true;
		return computeDiff(partsCreator, configuration, defaultPartsInternal(config));
	}

	/** Computes the default accessories and/or shades described by the given config. */
	public static List<BasePart<?>> defaultPartsInternal(final DefaultPartsConfig config) {
		// The list is copied so that adding default accessories never alters config.modifiables.
		final List<AccessoryReplacement> modifiables = new ArrayList<>(config.modifiables);
		final List<BasePart<?>> parts = new ArrayList<>();
		if (config.includeAccessories) {
			final List<AccessoryReplacement> defaultAccessories = AccessoryOperations.defaultAccessoriesInternal(
				config,
				new HashMap<>(),
				new HashMap<>(),
				false
			);
			final List<Accessory> accessories = new ArrayList<>();
			for (final AccessoryReplacement replacement : defaultAccessories) {
				accessories.add((Accessory) replacement.newModifiable);
			}
			config.partsCreator.fillAccessoryData(config.originalConfig.requireCatalog(), accessories);
			modifiables.addAll(defaultAccessories);
			parts.addAll(accessories);
		}
		if (config.includeShades) {
			/* Shades are computed on the given modifiables plus the default accessories found above. */
			final DefaultPartsConfig shadesConfig = config.copy();
			// Shades are computed on the original modifiables plus the default accessories, so
			// shades of newly defaulted accessories are included. Accessories always precede
			// shades in the result.
			shadesConfig.modifiables = modifiables;
			final List<Shade> shades = ShadeOperations.defaultShadesInternal(shadesConfig);
			config.partsCreator.fillShadesData(config.originalConfig.requireCatalog(), shades);
			parts.addAll(shades);
		}
		return parts;
	}

	/** Computes the missing default accessories of the current configuration and registers the diff.
	 * @param configuration Current configuration.
	 * @param partsCreator  Creator of parts.
	 * @return The list of default parts that should be add to the {@code configuration}.
	 */
	public static List<BasePart<?>> missingAccessories(final Configuration configuration, final PartsCreator partsCreator) {
		return computeDiff(partsCreator, configuration, missingAccessoriesNoDiff(configuration, partsCreator));
	}

	/** Computes the default parts to add to the current configuration.
	 * @param partsCreator  Creator of parts.
	 * @param configuration Current configuration.
	 * @return The list of default parts that should be add to the {@code configuration}.
	 */
	public static List<BasePart<?>> missingAccessoriesNoDiff(
		final Configuration configuration,
		final PartsCreator partsCreator
	) {
		/*
		 * To describe all the endpoints (i.e. the default parts), we want :
		 * - the Structure
		 * - every Accessory of the configuration
		 */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		if (configuration.structure() == null) {
			return new ArrayList<>();
		}
		toDescribe.add(new AccessoryReplacement(configuration.structure(), null, false, false));
		for (final Accessory accessory : configuration.accessories().values()) {
			toDescribe.add(new AccessoryReplacement(accessory, null, false, false));
		}
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = configuration;
		config.workingCopy = configuration.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		config.includeAccessories = true;
		// No diff is registered here, so callers can merge several results and diff them once.
		return defaultPartsInternal(config);
	}

	/** Computes the missing default shades of the current configuration and registers the diff.
	 * @param configuration Current configuration.
	 * @param partsCreator  Creator of parts.
	 * @return The list of default parts that should be add to the {@code configuration}.
	 */
	public static List<BasePart<?>> missingShades(final Configuration configuration, final PartsCreator partsCreator) {
		return computeDiff(partsCreator, configuration, missingShadesNoDiff(configuration, partsCreator));
	}

	/** Computes the default parts to add to the current configuration.
	 * @param partsCreator  Creator of parts.
	 * @param configuration Current configuration.
	 * @return The list of default parts that should be add to the {@code configuration}.
	 */
	public static List<BasePart<?>> missingShadesNoDiff(
		final Configuration configuration,
		final PartsCreator partsCreator
	) {
		/*
		 * To describe all the endpoints (i.e. the default parts), we want :
		 * - the Structure
		 * - every Accessory of the configuration
		 */
		final List<AccessoryReplacement> toDescribe = new ArrayList<>();
		if (configuration.structure() == null) {
			return new ArrayList<>();
		}
		toDescribe.add(new AccessoryReplacement(configuration.structure(), null, false, false));
		for (final Accessory accessory : configuration.accessories().values()) {
			toDescribe.add(new AccessoryReplacement(accessory, null, false, false));
		}
		final DefaultPartsConfig config = new DefaultPartsConfig();
		config.originalConfig = configuration;
		config.workingCopy = configuration.copy();
		config.partsCreator = partsCreator;
		config.modifiables = toDescribe;
		config.includeShades = true;
		return defaultPartsInternal(config);
	}

	public static List<BasePart<?>> partsToLoadForRawData(
		final Configuration configuration,
		final PartsCreator partsCreator,
		final List<RawLocationPart> parts
	) {
		final List<BasePart<?>> toAdd = new ArrayList<>();
		for (final RawLocationPart raw : parts) {
			final PartInstance currentInstance = configuration.convert.rawLocationToPartInstance(raw.type, raw.location);
			final long currentId = raw.id;
			final BasePart<?> alreadyCreatedPart;
			if (raw.type == Modifiable.ModifiableType.ACCESSORIES) {
				alreadyCreatedPart = configuration.accessories().get(currentInstance);
			} else {
				alreadyCreatedPart = configuration.shades().get(currentInstance);
			}
			/* Only create the part when the location doesn't already hold it. */
			if (alreadyCreatedPart == null || alreadyCreatedPart.id() != currentId) {
				final Modifiable contact = configuration.modifiableForInstanceId(
					currentInstance.location().parentId,
					false
				);
				final PartToDisplay partToCreate = PartToDisplay.fromId(
					raw.type,
					currentInstance,
					contact,
					currentId
				);
				final BasePart<?> newPart = partsCreator.createPart(configuration, partToCreate);
				if (newPart != null) {
					toAdd.add(newPart);
				}
			}
		}
		/* Add the missing defaults. */
		toAdd.addAll(missingAccessoriesNoDiff(configuration, partsCreator));
		// Missing defaults are computed on the configuration as given, not on the parts created
		// above.
		toAdd.addAll(missingShadesNoDiff(configuration, partsCreator));
		// A single diff covers both the raw parts and the missing defaults.
		return computeDiff(partsCreator, configuration, toAdd);
	}

	/**
	 * Sort the given accessories.
	 *
	 * @param accessories the accessories.
	 */
	public static void sortAccessories(final List<Accessory> accessories) {
		// Sorts the given list in place.
		Collections.sort(accessories, new Accessory.Comparator());
	}

	/** Config to generate parts. */
	public static class DefaultPartsConfig {
		/* Base params. */
		public Configuration originalConfig;
		public Configuration workingCopy;
		public PartsCreator partsCreator;
		public List<AccessoryReplacement> modifiables;
		/* More settings. */
		public boolean recreateHierarchy;
		public boolean useApproximativeMatching;
		/* Overwrite existing parts. Default is both false. */
		public boolean overwriteExistingAccessories;
		public boolean overwriteExistingShades;
		/* Kinds of parts to compute. Default is both false. */
		public boolean includeAccessories;
		public boolean includeShades;
		/* Auto apply accessories when manually applied. Used by accessory load. */
		public boolean addMissingAutoApplies;

		/**
		 * This is a shallow copy: configurations, creator and modifiables list are shared, so
		 * changes made through the copy's workingCopy are seen by the original.
		 */
		public DefaultPartsConfig copy() {
			final DefaultPartsConfig copy = new DefaultPartsConfig();
			/* Base params. */
			copy.originalConfig = this.originalConfig;
			copy.workingCopy = this.workingCopy;
			copy.partsCreator = this.partsCreator;
			copy.modifiables = this.modifiables;
			/* More settings. */
			copy.recreateHierarchy = this.recreateHierarchy;
			copy.useApproximativeMatching = this.useApproximativeMatching;
			/* Overwrite existing parts. */
			copy.overwriteExistingAccessories = this.overwriteExistingAccessories;
			copy.overwriteExistingShades = this.overwriteExistingShades;
			/* Kinds of parts to compute. */
			copy.includeAccessories = this.includeAccessories;
			copy.includeShades = this.includeShades;
			/* Auto apply accessories when manually applied. Used by accessory load. */
			copy.addMissingAutoApplies = this.addMissingAutoApplies;
			return copy;
		}
	}
}
