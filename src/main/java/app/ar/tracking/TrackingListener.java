/*
 * Empty marker interface; it declares no callbacks, so implementers need no methods.
 */
package app.ar.tracking;

public interface TrackingListener {
}
