/** Stand-in for the 3D engine's ComposedObj: a scene object made of child objects, shown, hidden and removed with them. */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.utils.Array;

/** An object with children. */
public class ComposedObj extends BasicObj {
    /** Its children, in the order they were made. */
    public final Array<BasicObj> children = new Array<>();

    public ComposedObj(BasicObj parent) {
        super(parent);
        if (parent instanceof ComposedObj) {
            ((ComposedObj) parent).addChild(this);
        }
    }

    /** Adds [child]. */
    public void addChild(BasicObj child) {
        if (!children.contains(child, true)) {
            children.add(child);
        }
    }

    /** Removes [child] (nothing for null or a stranger) and takes it out of the scene. */
    public void removeChild(BasicObj child) {
        if (child != null && children.removeValue(child, true)) {
            child.remove();
        }
    }

    @Override
    public void show() {
        super.show();
        for (BasicObj child : children) {
            child.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        for (BasicObj child : children) {
            child.hide();
        }
    }

    @Override
    public void remove() {
        for (BasicObj child : new Array<>(children)) {
            child.remove();
        }
        children.clear();
        super.remove();
    }
}
