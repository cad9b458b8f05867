/** Stand-in for the 3D engine's Gestures: tells a tap from a drag. */
package scene.engine;

import com.badlogic.gdx.math.Vector2;

import app.core.game.view.scene.config.Settings;

/** Gesture helpers. */
public final class Gestures {
    private Gestures() {
    }

    /** Whether a touch released at (x, y) after going down at [down] is a tap: it moved less than the click precision. */
    public static boolean isTap(int x, int y, Vector2 down) {
        return down.dst(x, y) <= Settings.current.clicPrecision;
    }
}
