package app.ar.tracking;

/**
 * What happened to a tracker since the last frame: added, updated or removed.
 */
public enum ChangeKind {
    /**
     * The provided tracker has been added to the frame.
     */
    CREATED,

    /**
     * The previously provided tracker has been updated since
     * its the last position of its last update.
     */
    UPDATED,

    /**
     * The previously provided tracker is no longer available
     * since its update. The tracker should be removed from
     * scene and object scene.
     */
    REMOVED
}
