/** Stand-in for the 3D engine's components.picking.PickComponent: the toolbox's picking component, as the scene objects name it. */
package components.picking;

/** Picks its object on screen. */
public class PickComponent extends lib.app.toolbox.base.ecs.pick.PickComponent {
}
