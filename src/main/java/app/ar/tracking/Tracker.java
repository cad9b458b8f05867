package app.ar.tracking;

/**
 * Something the AR session follows in the world and the scene shows, such as a plane
 * ({@link app.ar.render.PlaneModel}).
 */
public interface Tracker {
}
