package app.ar.scene;

/** Can reset external objects */
public interface Resettable {
    /** Reset external objects */
    void reset();
}
