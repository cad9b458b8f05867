/*
 * Builds a scene node with two hidden children under a given parent: a typed view that gets a 1 by
 * 1 flat surface component colored by Colors.of(0.7f), and an empty mesh placeholder. The tracker
 * starts null, so nothing is visible or tracked until other code shows a child or assigns a
 * tracker.
 */
package app.ar.scene;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.ar.components.ObjectComponents;
import app.ar.components.surface.FlatSurface;
import scene.objects.MeshObj;
import app.ar.tracking.Tracker;
import math.vector.vec4.Color2;
import math.vector.vec4.Colors;
import math.matrix.Matrix42;

public class ArObject extends ComposedObj {

    public TypedObj<FlatSurface> view;
    public MeshObj placeholder;

    public Tracker tracker;

    /**
     * Build an ComposedObj from a Scene object.
     *
     * @param parent The Scene parent.
     */
    public ArObject(BasicObj parent) {
        super(parent);
        Color2 color = Colors.of(0.7f);
        Matrix42 SRT = new Matrix42();
        FlatSurface.Config flatSurfaceM = new FlatSurface.Config(1.0f, 1.0f, SRT, color);
        view = new TypedObj<>(this);
        // The surface config is attached through ObjectComponents rather than kept on the view.
        ObjectComponents.attach(view, flatSurfaceM);
        view.hide();

        placeholder = new MeshObj(this);
        placeholder.hide();
        tracker = null;
    }
}
