package scene.objects;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import components.model.types.shape.line.LineComponent;
import math.vector.vec4.Color2;
import scene.bounds.BoundingBox2;
import scene.bounds.Hull;
import scene.components.ObjectComponents;
import scene.engine.PhysicMode;

/**
 * Wireframe of a bounding box drawn as 12 lines: two loops of four edges, plus four edges joining
 * the loops.
 */
public final class LineBox extends SimpleObj {
	/** Create a line box in given color, lying in given bounding box.<br>
	 * By default, this line box is not physical, not selectable and part of physic mode {@link PhysicMode#NO_PHYSIC}. */
	public LineBox(final BasicObj object, final BoundingBox2 boundingBox, final Color2 color) {
		super(object);
		setName("LineBox");
		setPhysicMode(PhysicMode.NO_PHYSIC);
		setPhysicalSupport(false);
		setSelectable(false);
		
		// Coordinates are passed to the component as floats, so later changes to the box do not
		// move the lines.
		final LineComponent component = new LineComponent();

		// we take the corners from the bounding box
		final Vector3 BL = new Vector3();
		final Vector3 BR = new Vector3();
		final Vector3 FL = new Vector3();
		final Vector3 FR  = new Vector3();
		final Vector3 _BL = new Vector3();
		final Vector3 _BR = new Vector3();
		final Vector3 _FL = new Vector3();
		final Vector3 _FR  = new Vector3();
		BL.set(boundingBox.B);
		BR.set(boundingBox.C);
		FL.set(boundingBox.E);
		FR.set(boundingBox.D);
		_BL.set(boundingBox.F);
		_BR.set(boundingBox.G);
		_FL.set(boundingBox.I);
		_FR.set(boundingBox.H);
		
		// creates a loop through the first four corners, then one through the last four
		component.addLine(BL.x, BL.y, BL.z, BR.x, BR.y, BR.z, color);
		component.addLine(BR.x, BR.y, BR.z, FR.x, FR.y, FR.z, color);
		component.addLine(FR.x, FR.y, FR.z, FL.x, FL.y, FL.z, color);
		component.addLine(FL.x, FL.y, FL.z, BL.x, BL.y, BL.z, color);
		
		component.addLine(_BL.x, _BL.y, _BL.z, _BR.x, _BR.y, _BR.z, color);
		component.addLine(_BR.x, _BR.y, _BR.z, _FR.x, _FR.y, _FR.z, color);
		component.addLine(_FR.x, _FR.y, _FR.z, _FL.x, _FL.y, _FL.z, color);
		component.addLine(_FL.x, _FL.y, _FL.z, _BL.x, _BL.y, _BL.z, color);

		/*
		 parallel segment from BL to _BL and from BR to _BR and so on
		*/
		component.addLine(BL.x, BL.y, BL.z, _BL.x, _BL.y, _BL.z, color);
		component.addLine(BR.x, BR.y, BR.z, _BR.x, _BR.y, _BR.z, color);
		component.addLine(FR.x, FR.y, FR.z, _FR.x, _FR.y, _FR.z, color);
		component.addLine(FL.x, FL.y, FL.z, _FL.x, _FL.y, _FL.z, color);
		
		//set the width
		component.width = 3;

		ObjectComponents.attach(this, component);
	}

	
	/**
	 * All bound and hull getters return new empty instances, whatever lines were drawn.
	 */
	@Override
	public BoundingBox2 getObjectBoundingBox() {
		return new BoundingBox2();
	}

	@Override
	public BoundingBox2 getWorldBoundingBox(Matrix4 worldTransform, Vector3 lastPosition) {
		return new BoundingBox2();
	}

	@Override
	public Hull getObjectHull() {
		return new Hull();
	}

	@Override
	public Hull getWorldHull() {
		return new Hull();
	}
}
