/** Stand-in for the 3D engine's AttributeKey: the key of a model attribute. */
package simulation.data.attributes;

/** A model attribute's key, by name. */
public final class AttributeKey {
    public final String name;

    public AttributeKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeKey && ((AttributeKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
