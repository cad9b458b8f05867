/**
 * Stand-in for the 3D engine's BasicObj, the base of every scene object: its place in the scene
 * tree (parent), name, visibility, room flag, physics and selectability, and its transform
 * (position, rotation, matrix). Model work (components, shading, bounds, picking) is SimpleObj's:
 * here those members do nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.util.Collections;
import java.util.Map;

import lib.app.toolbox.base.collections.ItemArray;
import lib.app.toolbox.base.ecs.Component;
import lib.app.toolbox.base.graphics.models.instances.intersection.Ericson200;
import lib.app.toolbox.base.graphics.models.instances.intersection.PickPrecision;
import lib.app.toolbox.base.materials.shading.Shade;
import lib.app.viewer.engine.scene.command.commands.AttributeCommand;
import lib.app.viewer.engine.scene.geometry.BoundingBox2;
import lib.app.viewer.engine.scene.geometry.Hull;
import lib.app.viewer.engine.scene.objects.ObjectPart;
import lib.app.viewer.engine.scene.visitors.ObjectVisitor;
import scene.engine.PhysicMode;

/** An object of the scene. */
public class BasicObj {
    /** The object it hangs from, null for a root. */
    public final BasicObj parent;
    /** Its local transform: translation and rotation, kept in step with {@link #mat}. */
    public final Matrix4 mat = new Matrix4();
    public final Vector3 position = new Vector3();
    public final Quaternion rotation = new Quaternion();
    public boolean isVisible = true;
    protected String name = "";
    protected boolean isRoom;
    protected boolean selectable = true;
    protected PhysicMode physicMode = PhysicMode.NO_PHYSIC;
    protected boolean referenced = true;
    protected boolean physicalSupport = true;

    public BasicObj(BasicObj parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PhysicMode getPhysicMode() {
        return physicMode;
    }

    public void setPhysicMode(PhysicMode physicMode) {
        this.physicMode = physicMode;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Whether the object is a room. */
    public boolean isARoom() {
        return isRoom;
    }

    public void setAsRoom(boolean asRoom) {
        this.isRoom = asRoom;
    }

    public boolean getVisibility() {
        return isVisible;
    }

    public void show() {
        isVisible = true;
    }

    public void hide() {
        isVisible = false;
    }

    /** Its position in its parent. */
    public Vector3 getPosition() {
        return position;
    }

    /** Moves it to (x, y, z) in its parent. */
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        updateMatrix();
    }

    /** Moves it to (x, y, z) in its parent; with [updateMatrix] false the matrix is left for a later updateMatrix. */
    public void setPosition(float x, float y, float z, boolean updateMatrix) {
        position.set(x, y, z);
        if (updateMatrix) {
            updateMatrix();
        }
    }

    /** Whether other objects can stand on it. */
    public boolean isPhysicalSupport() {
        return physicalSupport;
    }

    public void setPhysicalSupport(boolean physicalSupport) {
        this.physicalSupport = physicalSupport;
    }

    /** Turns it to [rotation] in its parent. */
    public void setRotation(Quaternion rotation) {
        this.rotation.set(rotation);
        updateMatrix();
    }

    /** Its local matrix. */
    public Matrix4 getMatrix() {
        return mat;
    }

    /** Its matrix in the scene: its parents' matrices times its own. */
    public Matrix4 getWorldMatrix() {
        Matrix4 world = new Matrix4(mat);
        for (BasicObj p = parent; p != null; p = p.parent) {
            world.mulLeft(p.mat);
        }
        return world;
    }

    /** Its position in the scene. */
    public Vector3 getWorldPosition() {
        return getWorldMatrix().getTranslation(new Vector3());
    }

    /** Its rotation in the scene. */
    public Quaternion getWorldRotation() {
        return getWorldMatrix().getRotation(new Quaternion(), true);
    }

    /** Rebuilds {@link #mat} from the position and rotation. */
    public void updateMatrix() {
        mat.set(position, rotation);
    }

    /** Its surface, for shading prices; 0 unless the object knows it. */
    public float getSurface() {
        return 0f;
    }

    /** Leaves the scene's physics. */
    public void unRefBody() {
        referenced = false;
    }

    public void accept(ObjectVisitor objectVisitor) {
        objectVisitor.visit(this);
    }

    public void actionAttributes(AttributeCommand command, String value) {
    }

    public void addCropMask(boolean isCropMask) {
    }

    public void addNewComponent(Component component) {
    }

    public boolean applyShade(Shade shade, ItemArray<String> zoneIds) {
        return true;
    }

    public boolean applyShade(Shade shade) {
        return true;
    }

    public void backupMaterials() {
    }

    public void centerInstanceToPos(Model3D.Orientation orientation) {
    }

    public void clearAll() {
    }

    public void deselect() {
    }

    public void disableCropEffect() {
    }

    public void enableCropEffect() {
    }

    public boolean isCropped() {
        return false;
    }

    public boolean get2DPick(Vector2 rayCoordinates) {
        return false;
    }

    public <T extends Component> T getComponent(int componentType) {
        return null;
    }

    public boolean removeComponent(int componentType) {
        return false;
    }

    public BoundingBox2 getObjectBoundingBox() {
        return new BoundingBox2();
    }

    public Hull getObjectHull() {
        return new Hull();
    }

    public BoundingBox2 getWorldBoundingBox() {
        return new BoundingBox2();
    }

    public BoundingBox2 getWorldBoundingBox(Matrix4 transform, Vector3 position) {
        return new BoundingBox2(position);
    }

    public BoundingBox2 getExternalModelBB() {
        return null;
    }

    public Map<ObjectPart, BoundingBox2> getInnerOBBs() {
        return Collections.emptyMap();
    }

    public Hull getWorldHull() {
        return new Hull();
    }

    public Ericson200 intersect(Ray ray) {
        return Ericson200.NONE;
    }

    public Ericson200 intersect(Ray ray, PickPrecision precision) {
        return Ericson200.NONE;
    }

    public boolean isSelected() {
        return false;
    }

    /** Takes the object out of the scene. */
    public void remove() {
        isVisible = false;
    }

    public boolean restoreDefaultMaterials() {
        return true;
    }

    public void select(String... zoneNames) {
    }

    public void setPrecision(PickPrecision precision) {
    }
}
