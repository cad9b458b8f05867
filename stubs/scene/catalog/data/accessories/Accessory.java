/** Stand-in for the 3D engine's catalogue accessory: an accessory a point of the scene holds, by id and name. */
package scene.catalog.data.accessories;

/** An accessory in the scene. */
public class Accessory {
    public final long id;
    public final String name;

    public Accessory(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
