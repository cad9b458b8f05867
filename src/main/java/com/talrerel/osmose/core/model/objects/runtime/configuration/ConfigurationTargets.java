package com.talrerel.osmose.core.model.objects.runtime.configuration;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Zone;

import text.HashUtils;
import text.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationTargets {
    public final Configuration configuration;

    public ConfigurationTargets(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Configurable locations and zones, both global and local, in CLASSIC order.
     */
    public final List<ConfigurableTarget<?>> allOverridableTargets() {
        return targetsInternal(TargetStyle.CONFIGURABLES, TargetSorting.CLASSIC);
    }

    /**
     * @param includeLocations true if locations must be included
     * @param includeZones true if zones must be included
     * @return All the targets that can be overridden (whether they are global or local).
     */
    public final List<ConfigurableTarget<?>> allOverridableTargets(
            boolean includeLocations,
            boolean includeZones
    ) {
        final TargetStyle style;
        if (includeLocations) {
            if (includeZones) {
                style = TargetStyle.CONFIGURABLES;
            } else {
                style = TargetStyle.CONFIGURABLE_LOCATIONS;
            }
        } else if (includeZones) {
            style = TargetStyle.CONFIGURABLE_ZONES;
        } else {
            // Neither kind requested: returns a fresh empty list without any lookup.
            return new ArrayList<>();
        }
        return targetsInternal(style, TargetSorting.CLASSIC);
    }

    /**
     * @return All the targets that belong to the configuration, shades grouped with accessories
     */
    public final List<ConfigurableTarget<?>> allTargetsGrouped() {
        return targetsInternal(TargetStyle.ALL, TargetSorting.GROUP_SHADES_WITH_ACCESSORIES);
    }

    /**
     * @return All the targets that belong to the configuration
     */
    public final List<ConfigurableTarget<?>> allTargets() {
        return targetsInternal(TargetStyle.ALL, TargetSorting.CLASSIC);
    }

    /**
     * @return All the configurable "global" targets (targets that apply everywhere).
     */
    public final List<ConfigurableTarget<?>> globalTargets() {
        return targetsInternal(TargetStyle.GLOBAL, TargetSorting.CLASSIC);
    }

    /**
     * @param selectedAccessory the {@link Accessory} for which all targets must be found
     * @return The sorted targets of the given accessory and of its inner accessories
     */
    public final List<ConfigurableTarget<?>> targetsForAccessorySelection(final Accessory selectedAccessory) {
        List<ConfigurableTarget<?>> result = new ArrayList<>();

        AssemblyLocation parentLocation = selectedAccessory.parentLocation();
        // If the accessory is modular or placed on a removable location,
        // insert the selfReplacement option.
        if (parentLocation != null
                && (selectedAccessory.isModular || parentLocation.isRemovable()))
        {
            // Keyed by the parent id from the accessory's own relationship, so the
            // self-replacement target refers to the location the accessory currently occupies.
            List<Pair<Long, AssemblyLocation>> targetsAndParentKeys = new ArrayList<>();
            targetsAndParentKeys.add(
                    new Pair<>(
                            selectedAccessory.relationship().location().parentId,
                            parentLocation
                    )
            );
            // true marks these as self-replacement, which CLASSIC ordering places ahead of other
            // targets of the same kind.
            addTargets(
                    result,
                    targetsAndParentKeys,
                    true,
                    TargetSorting.CLASSIC
            );
        }

        // Find the targets of the selected Accessory, and the targets of its
        // non-modular children accessories. Children of the selected accessory
        // are only explored if both the furniture and the selected accessory are modular.
        addTargets(
                result,
                targetsForAccessorySelection(selectedAccessory, true),
                false,
                TargetSorting.CLASSIC
        );

        // Every entry uses CLASSIC, so compareTo never throws while sorting.
        Collections.sort(result);

        return result;
    }

    /**
     * Generate a list of {@link ConfigurableTarget} that depict all the specified objects, getting {@link PartInstance}'s
     * attached to the targets along the way.
     *
     * @param targets            a {@link List} of {@link Pair} of {@link Long} and {@link BaseTarget} that should all
     *                           be encapsulated into {@link ConfigurableTarget} objects
     * @param isPartialSelection true if the created targets are self-replacement targets
     */
    private void addTargets(
            List<ConfigurableTarget<?>> result,
            List<? extends Pair<Long, ? extends BaseTarget>> targets,
            boolean isPartialSelection,
            TargetSorting sorting
    ) {
        // Both maps live for one call only, so global targets merge only with others in the same
        // list. targetsInternal passes locations and zones in separate calls, so those two kinds
        // never merge.
        Map<Long, ConfigurableTarget<?>> map = new HashMap<>();
        Map<String, ConfigurableTarget<?>> serviceMap = new HashMap<>();

        // Sorts the caller's list in place, so it must be mutable. The order decides which target
        // is created first and so absorbs later matches.
        Collections.sort(targets, TargetPairComparator.INSTANCE);

        for (Pair<Long, ? extends BaseTarget> pair : targets) { // Targets..
            final long parentId = pair.first;
            final BaseTarget target = pair.second;

            final Modifiable parent = configuration.modifiableForInstanceId(parentId, false);
            // Parents missing from the configuration are skipped silently.
            if (parent == null) {
                continue;
            }

            final PartInstance instance;
            {
                final PartInstance.PartLocation location;
                final long targetId;
                // For a zone, compatibility points at the furniture's dressing and the instance
                // sits at the parent's own level. For a location, it points at the assembly and
                // the instance sits one level below its parent, e.g. parent level 2 gives 3.
                if (target instanceof Zone) {
                    targetId = configuration.furniture().dressingId();
                    location = new PartInstance.PartLocation(
                            parent.level(),
                            parentId,
                            PartInstance.PartTarget.from(((Zone) target).materialIds())
                    );
                } else if (target instanceof AssemblyLocation) {
                    targetId = configuration.furniture().assemblyId();
                    location = new PartInstance.PartLocation(
                            parent.level() + 1L,
                            parentId,
                            PartInstance.PartTarget.fromAsList(((AssemblyLocation) target).internalId(), null)
                    );
                } else {
                    // Only Zone and AssemblyLocation targets are supported.
                    throw new IllegalArgumentException(
                            "Unsupported type " + target.getClass()
                    );
                }
                instance = PartInstance.from(
                        null,
                        location,
                        new PartInstance.PartCompatibility(targetId, target.id())
                );
            }

            // Global targets are merged, first by id, then by any shared config tag, then (for
            // locations) by compatible tags with a target already in the id map. Only when none
            // match is a new target created.
            if (target.autoApplyEverywhere()) { // Global targets..
                boolean isNewTarget = false;

                final Accessory rootAccessory = configuration.accessoryForInstanceId(instance.location().parentId);
                final Set<String> tags = target.configTargets(configuration, rootAccessory);

                if (map.containsKey(target.id())) {
                    map.get(target.id()).addInstance(instance);
                } else if (tags != null
                        && HashUtils.containsAny(serviceMap.keySet(), tags)) {
                    // The first entry whose key is among this target's tags takes the instance.
                    // When several match, HashMap iteration order decides which.
                    for (Map.Entry<String, ConfigurableTarget<?>> entry : serviceMap.entrySet()) {
                        if (tags.contains(entry.getKey())) {
                            entry.getValue().addInstance(instance);
                            break;
                        }
                    }
                } else {
                    isNewTarget = true;

                    if (target instanceof AssemblyLocation) {
                        for (ConfigurableTarget<?> otherTarget : map.values()) {
                            if (((AssemblyLocation) target).tags().isCompatibleWith(((AssemblyLocation) otherTarget.baseTarget).tags())) {
                                otherTarget.addInstance(instance);
                                isNewTarget = false;
                                break;
                            }
                        }
                    }
                }

                if (isNewTarget) {
                    ConfigurableTarget<?> newTarget = new ConfigurableTarget<>(configuration, target, instance, isPartialSelection, sorting);
                    result.add(newTarget);
                    // Important: by-ID, not by-tag.
                    map.put(target.id(), newTarget);

                    // Reached only when none of these tags was in serviceMap, so no existing
                    // mapping is overwritten.
                    if (tags != null) {
                        for (String _t : tags) {
                            serviceMap.put(_t, newTarget);
                        }
                    }
                }
            } else {
                // Local targets are never merged: each parent and target pair gets its own
                // ConfigurableTarget.
                result.add(
                        new ConfigurableTarget<>(
                                configuration,
                                target,
                                instance,
                                isPartialSelection,
                                sorting
                        )
                );
            }
        }
    }

    /**
     * Returns all {@link BaseTarget}s attached to the given {@link Modifiable}
     * in a {@link List} of {@link Pair} of {@link Long} and {@link BaseTarget}.
     *
     * @param parent the modifiable entity to search for targets, or null for all the configuration's modifiables
     * @param type   the nature of the target object to look for
     * @param style  the {@link TargetStyle} filtering the returned targets
     * @return A {@link List} of {@link Pair} of {@link Long} (the modifiable's ID as parent) and {@link BaseTarget} from the
     * parameter type that are linked to the given {@link Modifiable} object.
     */
    private <T extends BaseTarget> List<Pair<Long, T>> targetsAndParentIds(
            Modifiable parent,
            ModifiableType type,
            final TargetStyle style
    ) {
        final List<Pair<Long, T>> result = new ArrayList<>();

        final List<Modifiable> modifiables;
        // A null parent means every modifiable in the configuration.
        if (parent == null) {
            modifiables = configuration.allModifiables();
        } else {
            modifiables = new ArrayList<>();
            modifiables.add(parent);
        }

        // Loop on the modifiables.
        for (Modifiable modifiable : modifiables) {
            final Collection<T> targets;
            // Configurable styles read only overridable targets; ALL reads every target.
            if (style.onlyConfigurable) {
                targets = modifiable.overridableTargets(type);
            } else {
                targets = modifiable.allTargets(type);
            }

            final long idAsParent = modifiable.idAsParent();
            for (T target : targets) {
                // onlyGlobal keeps auto-applied targets and onlyLocal drops them. No style sets
                // both.
                if (style.onlyGlobal && !target.autoApplyEverywhere()) {
                    continue;
                }

                if (style.onlyLocal && target.autoApplyEverywhere()) {
                    continue;
                }

                result.add(new Pair<>(idAsParent, target));
            }
        }

        return result;
    }

    /**
     * Finds all the targets, zone or location, in the Configuration.
     *
     * @param style the style of the targets to get
     * @return the sorted targets of the Furniture and its accessories that match the style.
     */
    private List<ConfigurableTarget<?>> targetsInternal(final TargetStyle style, final TargetSorting sorting) {
        final ArrayList<ConfigurableTarget<?>> result = new ArrayList<>();

        final Furniture furniture = configuration.furniture();
        // With no furniture, or no assembly or dressing id, the matching kind is skipped and the
        // result may be empty.
        if (furniture != null) {
            if (style.includeLocations && furniture.assemblyId() != null) {
                final ModifiableType type = ModifiableType.ACCESSORIES;
                final List<Pair<Long, AssemblyLocation>> zones = targetsAndParentIds(null, type, style);
                addTargets(result, zones, false, sorting);
            }

            if (style.includeZones && furniture.dressingId() != null) {
                final ModifiableType type = ModifiableType.SHADES;
                final List<Pair<Long, Zone>> zones = targetsAndParentIds(null, type, style);
                addTargets(result, zones, false, sorting);
            }
        }

        Collections.sort(result);

        return result;
    }

    private List<Pair<Long, BaseTarget>> targetsForAccessorySelection(
            final Accessory accessory,
            final boolean isPartialSelection
    ) {
        // Starts with the accessory's own configurable, non-global shade targets.
        List<Pair<Long, BaseTarget>> result = new ArrayList<>(targetsAndParentIds(accessory, ModifiableType.SHADES, TargetStyle.LOCAL));

        final long accessoryId = accessory.idAsParent();
        final List<Pair<Long, AssemblyLocation>> zones = targetsAndParentIds(accessory, ModifiableType.ACCESSORIES, TargetStyle.ALL);
        for (Pair<Long, AssemblyLocation> zone : zones) {
            final long modifiableId = zone.first;
            final BaseTarget target = zone.second;

            // The accessory mounted on this location, if any.
            final Accessory candidate = configuration.accessoryOnParentAndLocation(accessoryId, target.id());

            // Empty locations and modular children are skipped entirely: neither the location nor
            // anything below it is listed.
            if (candidate == null || candidate.isModular) {
                continue;
            }

            // Only overridable, non-global locations become targets. The pair uses the accessory's
            // id as parent, matching the parentId its instances use.
            if (target.overridable() && !target.autoApplyEverywhere()) {
                result.add(new Pair<Long, BaseTarget>(accessoryId, target));
            }

            // The first level recurses only when both the furniture and the accessory are modular.
            // Deeper calls pass false and always descend through the non-modular tree.
            if (!isPartialSelection || (configuration.furniture().isModular && accessory.isModular)) {
                result.addAll(targetsForAccessorySelection(candidate, false));
            }
        }
        return result;
    }

    /**
     * {@link Comparator} for {@link Pair} of {@link Long} and {@link BaseTarget}, returns the result of the
     * comparison of the targets.
     */
    public static class TargetPairComparator implements Comparator<Pair<Long, ? extends BaseTarget>> {

        public static final TargetPairComparator INSTANCE = new TargetPairComparator();

        @Override
        public int compare(Pair<Long, ? extends BaseTarget> x, Pair<Long, ? extends BaseTarget> y) {
            // Orders by target only. Parent ids are ignored, and a null pair compares as a null
            // target.
            final BaseTarget first = x != null ? x.second : null;
            final BaseTarget second = y != null ? y.second : null;

            return HashUtils.compare(first, second);
        }
    }

    /**
     * Used for configuring which sort of targets we want to retrieve.
     */
    public enum TargetStyle {
        /**
         * Arguments follow constructor order: onlyConfigurable, onlyGlobal, onlyLocal,
         * includeLocations, includeZones. This differs from the field order below. For example,
         * GLOBAL is configurable-only and global-only, with both locations and zones.
         */
        ALL(false, false, false, true, true),
        CONFIGURABLES(true, false, false, true, true),
        CONFIGURABLE_LOCATIONS(true, false, false, true, false),
        CONFIGURABLE_ZONES(true, false, false, false, true),
        GLOBAL(true, true, false, true, true),
        LOCAL(true, false, true, true, true);

        public final boolean onlyGlobal;
        public final boolean onlyLocal;
        public final boolean onlyConfigurable;
        public final boolean includeLocations;
        public final boolean includeZones;

        TargetStyle(
                boolean onlyConfigurable,
                boolean onlyGlobal,
                boolean onlyLocal,
                boolean includeLocations,
                boolean includeZones
        ) {
            this.onlyConfigurable = onlyConfigurable;
            this.onlyGlobal = onlyGlobal;
            this.onlyLocal = onlyLocal;
            this.includeLocations = includeLocations;
            this.includeZones = includeZones;
        }
    }
}
