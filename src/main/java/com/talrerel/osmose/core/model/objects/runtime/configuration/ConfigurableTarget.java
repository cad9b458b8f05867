/*
 * Groups one or more part instances under a single base target of a configuration and defines how
 * targets and their instances are ordered. addInstance appends an instance and re-sorts the list
 * with a PartInstanceComparator, which delegates to the static compare, and mainInstance returns
 * whichever instance then ranks first. compareTo orders whole targets by the TargetSorting mode,
 * and equals means compareTo returned zero.
 */
package com.talrerel.osmose.core.model.objects.runtime.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Zone;

import text.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Representation of a {@link BaseTarget} in a {@link Configuration}.
 * It may contain several {@link PartInstance}
 * (for instance an accessory located in several {@link AssemblyLocation})
 */
public class ConfigurableTarget<TARGET extends BaseTarget>
        implements Comparable<ConfigurableTarget<?>> {
    public final Configuration configuration;
    public final TARGET baseTarget;
    /**
     * Never empty after construction, and kept sorted after every addInstance call, so its first
     * element can change as instances are added.
     */
    public final List<PartInstance> allInstances = new ArrayList<>();
    /**
     * Set when the base target is a Zone; it chooses shade or accessory handling both for
     * comparing instances and for looking up parts.
     */
    public final boolean isForShades;
    public final boolean isSelfReplacement;
    public final PartInstanceComparator partInstanceComparator;
    /**
     * compareTo requires both targets to share this mode, and hashCode depends on it.
     */
    public final TargetSorting sorting;

    public ConfigurableTarget(
            final Configuration configuration,
            final TARGET baseTarget,
            final PartInstance mainInstance,
            final boolean isSelfReplacement,
            TargetSorting sorting
    ) {
        this.configuration = configuration;
        this.baseTarget = baseTarget;

        allInstances.add(mainInstance);

        isForShades = baseTarget instanceof Zone;
        partInstanceComparator = new PartInstanceComparator(configuration, isForShades);
        this.isSelfReplacement = isSelfReplacement;
        this.sorting = sorting;
    }

    /**
     * Helper for {@link PartInstanceComparator}
     */
    public static int compare(
            final Configuration configuration,
            final PartInstance x,
            final boolean areShades,
            final PartInstance y,
            final boolean areOtherShades
    ) {
        // Instances are ordered by location, then accessories before shades, then shades by
        // target, and finally by the instances themselves. A shade's location is the assembly
        // location of its parent modifiable, while an accessory's location is its own target. So a
        // shade whose parent sits at location L and an accessory placed at L tie on location, and
        // the accessory comes first (-1).
        final ModifiableType expectedModifiableTypeX = (areShades) ? ModifiableType.SHADES : ModifiableType.ACCESSORIES;
        final ModifiableType expectedModifiableTypeY = (areOtherShades) ? ModifiableType.SHADES : ModifiableType.ACCESSORIES;
        final BaseTarget locationX = (areShades)
                ? locationOfParent(configuration, x)
                : targetOf(configuration, x, expectedModifiableTypeX);
        final BaseTarget locationY = (areOtherShades)
                ? locationOfParent(configuration, y)
                : targetOf(configuration, y, expectedModifiableTypeY);
        int result = HashUtils.compare(locationX, locationY);
        if (result != 0) {
            return result;
        }

        // Reached only on a location tie; mixed kinds are settled here, and two accessories go
        // straight to the instance comparison.
        if (areShades || areOtherShades) {
            if (areShades && !areOtherShades) {
                return 1;
            }
            if (!areShades && areOtherShades) {
                return -1;
            }

            // Two shades at the same location are ordered by the target each applies to.
            final BaseTarget targetX = targetOf(configuration, x, expectedModifiableTypeX);
            final BaseTarget targetY = targetOf(configuration, y, expectedModifiableTypeY);
            result = HashUtils.compare(targetX, targetY);
            if (result != 0) {
                return result;
            }
        }

        return HashUtils.compare(x, y);
    }

    public static AssemblyLocation locationOfParent(
            final Configuration configuration,
            final PartInstance instance
    ) {
        Modifiable parent = configuration.modifiableForInstanceId(
                instance.location().parentId,
                false
        );
        // Null when no modifiable matches the instance's parent ID.
        return parent != null ? parent.parentLocation() : null;
    }

    public static BaseTarget targetOf(
            final Configuration configuration,
            final PartInstance instance,
            final ModifiableType type
    ) {
        return configuration.targetForInstance(instance, type);
    }

    /**
     * The whole list is re-sorted on each call, so a newly added instance can become the main
     * instance.
     */
    public void addInstance(final PartInstance instance) {
        allInstances.add(instance);
        Collections.sort(allInstances, partInstanceComparator);
    }

    @Override
    public boolean equals(Object that) {
        if ((that == null) || (that.getClass() != ConfigurableTarget.class)) {
            return false;
        } else if (that == this) {
            return true;
        }
        // Two targets with different sorting modes make this throw IllegalStateException instead
        // of returning false; the exact class check also makes any subclass instance unequal.
        return compareTo((ConfigurableTarget<?>) that) == 0;
    }

    @Override
    public int hashCode() {
        // Uses only fields that compareTo requires to match for equality in the given mode.
        return (sorting == TargetSorting.CLASSIC)
                ? Objects.hash(sorting, isForShades, isSelfReplacement)
                : Objects.hash(sorting);
    }

    /**
     * For each instance, the part is looked up by the instance's parent ID and compatibility
     * target ID in the shade or accessory table. The method returns true at the first part that
     * has a price, and false if none does.
     */
    public final boolean hasPrice() {
        for (PartInstance instance : allInstances) {
            final BasePart part;
            if (isForShades) {
                part = configuration.shadeOnParentAndZone(instance.location().parentId, instance.compatibility().targetId);
            } else {
                part = configuration.accessoryOnParentAndLocation(instance.location().parentId, instance.compatibility().targetId);
            }

            if (part != null && part.hasPrice()) {
                return true;
            }
        }

        return false;
    }

    /**
     * This is the first element after sorting, not necessarily the instance passed to the
     * constructor.
     */
    public final PartInstance mainInstance() {
        return allInstances.get(0);
    }

    public final String name() {
        return baseTarget.name(configuration, null);
    }

    public final String photo() {
        // Target's photo takes precedence over part photo
        Photo photo = baseTarget.photo();
        if (photo == null) {

            final BasePart part;
            if (isForShades) {
                // Fallback lookup of the part mapped to the main instance.
                part = configuration.shades().get(mainInstance());
            } else {
                part = configuration.accessories().get(mainInstance());
            }

            photo = part != null ? part.photo() : null;
        }
        // Null when neither the target nor the part has a photo.
        return photo != null
                ? Model.files().filePathOrUrl(photo.asDocument())
                : null;
    }

    @Override
    public String toString() {
        return baseTarget.toString();
    }

    @Override
    public int compareTo(ConfigurableTarget<?> that) {
        if (this.sorting != that.sorting) {
            throw new IllegalStateException("Cannot compare two targets with different sorting modes");
        }

        switch (sorting) {
            case CLASSIC:
                // In CLASSIC mode, accessory targets come before shade targets, then
                // self-replacement targets come before the rest, then the base targets' order
                // decides. For example, a self-replacement location sorts before an ordinary
                // location, which sorts before any zone.
                if (this.isForShades != that.isForShades) {
                    return this.isForShades ? 1 : -1;
                }
                if (this.isSelfReplacement != that.isSelfReplacement) {
                    return this.isSelfReplacement ? -1 : 1;
                }
                return baseTarget.compareTo(that.baseTarget);
            case GROUP_SHADES_WITH_ACCESSORIES:
                int compare = 0;
                // The instance comparison is used only when both targets hold the very same
                // configuration object, because it resolves locations through this configuration.
                if (this.configuration == that.configuration) {
                    compare = compare(
                            configuration,
                            this.mainInstance(),
                            this.isForShades,
                            that.mainInstance(),
                            that.isForShades
                    );
                }
                // A tie, or targets from different configurations, falls back to the base targets'
                // order.
                if (compare == 0) {
                    compare = baseTarget.compareTo(that.baseTarget);
                }
                return compare;
            default:
                throw new IllegalArgumentException("Unsupported sorting: " + sorting);
        }
    }

    /**
     * Orders the instances of one target; the same shade flag is passed for both sides because all
     * instances of a target share its kind.
     */
    public static class PartInstanceComparator implements Comparator<PartInstance> {
        public final Configuration configuration;
        public final boolean isForShades;

        private PartInstanceComparator(Configuration configuration, boolean isForShades) {
            this.configuration = configuration;
            this.isForShades = isForShades;
        }

        @Override
        public int compare(PartInstance x, PartInstance y) {
            return ConfigurableTarget.compare(configuration, x, isForShades, y, isForShades);
        }
    }
}
