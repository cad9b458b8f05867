/** Stand-in for the 3D engine toolbox's SelectionSystem: which models (and which of their zones) are shown selected. */
package lib.app.toolbox.base.ecs.model.systems.selection;

import java.util.LinkedHashSet;
import java.util.Set;

import lib.app.toolbox.base.collections.ItemArray;
import lib.app.toolbox.base.ecs.Component;

/** The selection system: the components shown selected. */
public class SelectionSystem {
    /** The components shown selected. */
    public final Set<Component> visibleSelection = new LinkedHashSet<>();

    /** The components [system] shows selected. */
    public static Set<Component> getVisibleSelection(SelectionSystem system) {
        return system.visibleSelection;
    }

    /** A model's selection state. */
    public static class SelectionComponent {
        public final SelectionSystem system;
        public final Component component;
        public boolean meshEnabled = true;
        public boolean visible;
        /** The zones selected; empty for none. */
        public final ItemArray<String> zones = new ItemArray<>(8);

        public SelectionComponent(SelectionSystem system, Component component) {
            this.system = system;
            this.component = component;
        }

        /** Shows the model unselected. */
        public void deselect() {
            visible = false;
            zones.clear();
            system.visibleSelection.remove(component);
        }
    }
}
