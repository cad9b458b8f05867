/** Stand-in for the 3D engine toolbox's CropSystem: whether a model is cut by the crop box and whether it is the crop mask. */
package lib.app.toolbox.base.ecs.model.systems.crop;

/** The crop system. */
public class CropSystem {
    /** A model's crop state. */
    public static class CropComponent {
        public boolean enabled;
        public boolean mask;

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }

        public void enableMask() {
            mask = true;
        }

        public void disableMask() {
            mask = false;
        }
    }
}
