/*
 * Checked exception whose message joins a fixed label with the object name through RxLabels.a.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import lib.text.format.strings.RxLabels;

public class UnreferencedObjectException extends Exception {

	public UnreferencedObjectException(final String objectName) {
		super(RxLabels.a("Unreferenced object : ", objectName));
	}
}
