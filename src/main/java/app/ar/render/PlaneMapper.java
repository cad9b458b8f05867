/*
 * Adapts plane info into anchors on the engine's session, always in gravity space.
 */
package app.ar.render;

import app.ar.anchor.PlaneInfo;
import app.ar.anchor.Anchor;
import app.ar.anchor.util.Converter;

public class PlaneMapper implements Converter {

	public final ArEngine source;

	public PlaneMapper(ArEngine source) {
		this.source = source;
	}

	@Override public Object apply(Object object) {
		// A non-PlaneInfo input throws ClassCastException here.
		PlaneInfo planeInfo = (PlaneInfo) object;
		return new Anchor(source.session, planeInfo, PlaneInfo.Space.GRAVITY);
	}
}
