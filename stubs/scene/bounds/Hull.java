/** Stand-in for the 3D engine's scene.bounds.Hull: the viewer's hull, as the scene objects name it. */
package scene.bounds;

/** The points enclosing an object. */
public class Hull extends lib.app.viewer.engine.scene.geometry.Hull {
}
