package app.ar.components.surface;

import lib.app.toolbox.base.ecs.model.ModelComponent;
import math.matrix.Matrix42;
import math.vector.vec4.Color2;

/**
 * The model of a flat rectangle of the AR scene (such as a plane found by the session), of the
 * size, transform and colour of its {@link Config}.
 */
public class FlatSurface extends ModelComponent {

    /** The rectangle's size, transform and colour. */
    public static class Config {
        /** Its size along X and along Z. */
        public final float width;
        public final float depth;
        /** Its transform in its object. */
        public final Matrix42 transform;
        /** Its colour. */
        public final Color2 color;

        public Config(float width, float depth, Matrix42 transform, Color2 color) {
            this.width = width;
            this.depth = depth;
            this.transform = transform;
            this.color = color;
        }
    }

    /** The rectangle's size, transform and colour. */
    public final Config config;

    /** A flat surface made as {@code config} says. */
    public FlatSurface(Config config) {
        this.config = config;
    }
}
