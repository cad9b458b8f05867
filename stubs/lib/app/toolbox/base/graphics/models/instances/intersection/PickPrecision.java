/** Stand-in for the 3D engine toolbox's PickPrecision: how precisely a ray picks a model. */
package lib.app.toolbox.base.graphics.models.instances.intersection;

/** Precision of picking. */
public enum PickPrecision { BOUNDING_BOX, TRIANGLES }
