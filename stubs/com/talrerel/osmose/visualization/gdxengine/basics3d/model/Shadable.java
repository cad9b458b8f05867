/** Stand-in for the 3D engine's Shadable: a scene object whose model attributes (per layer) can be set. */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import simulation.data.attributes.AttributeKey;

/** An object with model attributes. */
public interface Shadable {
    /** Sets [attribute] to [data] on every layer. */
    <Data> void createAttribute(AttributeKey attribute, Data data);

    /** Sets [attribute] to [data] on layer [layer]. */
    <Data> void createAttribute(String layer, AttributeKey attribute, Data data);

    /** Changes [attribute] of layer [layer], when it exists, to [data]. */
    <Data> void updateAttribute(String layer, AttributeKey attribute, Data data);
}
