/** Stand-in for the 3D engine's Settings: the input settings of the scene view. */
package app.core.game.view.scene.config;

/** The scene view's settings. */
public class Settings {
    /** The settings in force. */
    public static final Settings current = new Settings();

    /** How far, in pixels, a finger may move and still tap rather than drag. */
    public float clicPrecision = 20f;
}
