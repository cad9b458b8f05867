/** Stand-in for the 3D engine viewer's ObjectPart: a named part of a scene object. */
package lib.app.viewer.engine.scene.objects;

/** A part of an object, by name. */
public class ObjectPart {
    public final String name;

    public ObjectPart(String name) {
        this.name = name;
    }
}
