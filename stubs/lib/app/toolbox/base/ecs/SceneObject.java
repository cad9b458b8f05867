/** Stand-in for the 3D engine toolbox's ECS SceneObject: an object of the scene made of components. */
package lib.app.toolbox.base.ecs;

/** An object holding components by type. */
public interface SceneObject {
    /** Adds [component]. */
    void addNewComponent(Component component);

    /** The component of type [componentType], or null. */
    <T extends Component> T getComponent(int componentType);

    /** Removes the component of type [componentType]; whether there was one. */
    boolean removeComponent(int componentType);
}
