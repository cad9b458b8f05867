/*
 * Marker type with no members; PlaneModel.PlaneMesh implements it.
 */
package app.ar.tracking;

public interface RenderableMesh {
}
