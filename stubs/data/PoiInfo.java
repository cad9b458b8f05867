/** Stand-in for the 3D engine's PoiInfo: what a point of information shows. */
package data;

/** A point of information's label. */
public class PoiInfo {
    public final String label;

    public PoiInfo(String label) {
        this.label = label;
    }
}
