/*
 * Represents a scene object that keeps its components in a map keyed by component type, and
 * forwards crop, selection, visibility, shading, picking, hull and bounds requests to the model
 * component when one is present. Adding a model component aligns its selection and crop
 * attachments with the object's current room and crop flags, then applies visibility and pushes
 * the transform. Bounding boxes are cached: updateMatrix, centerInstanceToPos and adding a model
 * set a dirty flag, and the box getters recompute the local and world boxes on the next read. The
 * constructor, show, hide, setAsRoom and remove register or unregister the object with Referencer.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import lib.app.viewer.engine.scene.objects.ObjectPart;
import lib.app.viewer.engine.scene.geometry.BoundingBox2;
import lib.app.viewer.engine.scene.geometry.Hull;
import lib.app.viewer.engine.scene.geometry.ModelBounds;
import lib.app.viewer.engine.scene.command.commands.AttributeCommand;
import lib.app.viewer.engine.scene.assets.loader.data.LoadedModel;
import lib.app.viewer.engine.scene.assets.loader.data.ModelData;
import lib.app.viewer.engine.scene.components.ObjectComponents;
import lib.app.viewer.engine.scene.visitors.ObjectVisitor;
import lib.app.toolbox.base.collections.ItemArray;
import lib.app.toolbox.base.ecs.Component;
import lib.app.toolbox.base.ecs.SceneObject;
import lib.app.toolbox.base.ecs.pick.PickComponent;
import lib.app.toolbox.base.ecs.pick.PickComponentType;
import lib.app.toolbox.base.ecs.model.ComponentType;
import lib.app.toolbox.base.ecs.model.ModelComponent;
import lib.app.toolbox.base.ecs.model.systems.crop.CropSystem;
import lib.app.toolbox.base.ecs.model.systems.selection.SelectionSystem;
import lib.app.toolbox.base.graphics.models.instances.SceneModel;
import lib.app.toolbox.base.graphics.models.instances.intersection.Ericson200;
import lib.app.toolbox.base.graphics.models.instances.intersection.PickPrecision;
import lib.app.toolbox.base.materials.shading.Shade;
import lib.app.toolbox.base.math.matrix.Matrix42;
import math.vector.vec3.Vector32;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SimpleObj extends BasicObj implements SceneObject {
	
	/**
	 * Components keyed by their getType() value, so there is at most one component per type;
	 * addNewComponent refuses a second one of the same type.
	 */
	public final HashMap<Integer, Component> componentMap;
	/**
	 * Local box taken from the model's loaded bounds; only rebuilt inside updateBoundingBoxes.
	 */
	public final BoundingBox2 boundingBox;
	/**
	 * Copy of the local box multiplied by mat and placed at getPosition(); also only rebuilt
	 * inside updateBoundingBoxes.
	 */
	public final BoundingBox2 worldBoundingBox;
	public boolean selection;
	/**
	 * Set by updateMatrix, centerInstanceToPos and the addition of a model component; cleared by
	 * the two box getters once they have recomputed.
	 */
	public boolean isBoundingBoxDirty;
	/**
	 * Kept even when there is no crop attachment yet, so a model component added later is enabled
	 * or disabled to match it.
	 */
	public boolean isCropped;
	
	public SimpleObj(final BasicObj parent) {
		super(parent);
		this.componentMap = new HashMap<>();
		this.boundingBox = new BoundingBox2();
		this.worldBoundingBox = new BoundingBox2();
		this.isBoundingBoxDirty = true;

		// The crop state is inherited from the parent; the component map is still empty here, so
		// only the flag changes.
		if (parent != null) {
			if (parent.isCropped()) {
				enableCropEffect();
			} else {
				disableCropEffect();
			}	
		}
		
		final SimpleObj thisInstance = this;
		// The object is registered as soon as it is built, before any component exists.
		Referencer.set(thisInstance);

		if(parent instanceof ComposedObj) {
			((ComposedObj)parent).addChild(thisInstance);
		}
		}

	@Override
	public void accept(final ObjectVisitor objectVisitor) {
		objectVisitor.visit(this);
	}

	@Override
	public void actionAttributes(final AttributeCommand command, final String value) {
		throw null;
	}
	
	@Override
	public void addCropMask(final boolean isCropMask) {
		// Does nothing when there is no model component or it has no crop attachment.
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final CropSystem.CropComponent cropComponent = (CropSystem.CropComponent) modelComponent
					.attachments.get(CropSystem.class);
			if (cropComponent != null) {
				if (isCropMask) {
					cropComponent.enableMask();
				} else {
					cropComponent.disableMask();
				}
			}
		}
	}
	
	@Override
	public void addNewComponent(final Component component) {
		// A duplicate type throws and leaves the existing component in place.
		if (this.componentMap.containsKey(component.getType())) {
			throw new RuntimeException();
		}
		this.componentMap.put(component.getType(), component);

		if (component.getType() == ComponentType.MODEL) {
			
			final ModelComponent modelComponent = (ModelComponent) component;
			
			final SelectionSystem.SelectionComponent selectionComponent = (SelectionSystem.SelectionComponent) modelComponent.attachments
					.get(SelectionSystem.class);
			// Non-room objects get a selection mesh; rooms keep the component with the mesh
			// switched off.
			if (selectionComponent != null) {
				// Rooms does not need selection meshes, but they need
				// SelectionComponents
				selectionComponent.meshEnabled = !this.isARoom();
			}
			
			final CropSystem.CropComponent cropComponent = (CropSystem.CropComponent) modelComponent
					.attachments.get(CropSystem.class);
			if (cropComponent != null) {
				if (this.isCropped) {
					cropComponent.enable();
				} else {
					cropComponent.disable();
				}
			}
			
			// The new model brings new bounds, so the cached boxes must be rebuilt.
			this.isBoundingBoxDirty = true;
		}
		// Each added component immediately takes on the object's current visibility.
		if (this.isVisible) {
			component.show();
		}
		else {
			component.hide();
		}

		// Pushes the object's matrix into the new model instance and marks the boxes dirty again.
		this.updateMatrix();
	}
	
	@Override
	public boolean applyShade(final Shade materialName, final ItemArray<String> zoneIds) {
		final ModelComponent dataComponent = this
				.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			return ((ComponentType) dataComponent
					.system).applyShade(materialName, zoneIds, dataComponent);
		}
		// We're looking at an empty object, we've set our shade successfully.
		return true;
	}
	@Override
	public boolean applyShade(final Shade materialName) {
		final ModelComponent dataComponent = this.getComponent(ComponentType.MODEL);
		boolean res = true;
		if (dataComponent != null) {
			// Without explicit zones, the shade is applied to every zone the instance reports.
			final ItemArray<String> zoneIds = dataComponent.modelInstance.getZoneIds();
			res = ((ComponentType) dataComponent.system).applyShade(materialName, zoneIds,
					dataComponent);
		}
		return res;
	}
	
	@Override
	public void backupMaterials() {
		final ModelComponent dataComponent = this
				.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			((ModelData) dataComponent.modelInstance).backupMaterials();
		}
	}
	
	@Override
	public void centerInstanceToPos(final Model3D.Orientation orientation) {
		final ModelComponent dataComponent = this
				.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			// Center of the loaded model's bounds, used to move the nodes so that this center
			// lands at the origin.
			final Vector32 translate = ((ModelBounds) ((ModelData) dataComponent
					.modelInstance).loadedModel.getBounds()).getCenter();

			// One axis is kept so the model is centered on only two axes: for example, a center of
			// (2, 1, 3) with a non-wall orientation becomes a move of (-2, 0, -3), and with wall
			// it becomes (-2, -1, 0).
			if(orientation != Model3D.Orientation.wall) {
				translate.y = 0;
			}
			else {
				translate.z=0;
			}

			
			LoadedModel model = ((ModelData) dataComponent
					.modelInstance).loadedModel;

			translate.scale(-1);
			

			Array<Node> nodes = model.modelHolder.instance.nodes;

			for (int i = 0, l = nodes.size; i < l; i++) {
				final Node node = nodes.get(i);
				node.translation.add(translate.x, translate.y, translate.z);
				// Node transforms are recomputed after each translation so the bounds gathered
				// below use the moved positions.
				node.calculateTransforms(true);
			}

			final BoundingBox boundingbox = new BoundingBox();

			// Calculate its bounding box
			final ModelBounds zoneBounds2 = model.bounds;
			// The stored bounds are cleared before being refilled from the moved nodes.
			zoneBounds2.box.reset();
			zoneBounds2.gdxBox.clr();
			for (int i = 0, l = model.modelHolder.instance.nodes.size; i < l; i++) {
				LoadedModel.extendBoundingBox(model.modelHolder.instance.nodes.get(i),
						boundingbox);
			}
			// The model bounds become the union of every node's extent after centering.
			model.bounds.update(boundingbox);
			
		}
		// The flag is set even when there is no model component.
		this.isBoundingBoxDirty = true;
	}
	
	@Override
	public void clearAll() {
		// Selection is cleared before the components are released.
		this.deselect();
		ObjectComponents.release(this);
	}
	
	@Override
	public void deselect() {
		this.selection = false;

		final ModelComponent dataComponent = this.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			final SelectionSystem.SelectionComponent selectionComponent = (SelectionSystem.SelectionComponent) dataComponent
					.attachments.get(SelectionSystem.class);
			if (selectionComponent != null) {
				selectionComponent.deselect();
			}
		}
	}
	
	@Override
	public final void disableCropEffect() {
		this.isCropped = false;
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final CropSystem.CropComponent cropComponent = (CropSystem.CropComponent) modelComponent
					.attachments.get(CropSystem.class);
			if (cropComponent != null) {
				cropComponent.disable();
			}
		}
	}
	
	@Override
	public final void enableCropEffect() {
		this.isCropped = true;
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final CropSystem.CropComponent cropComponent = (CropSystem.CropComponent) modelComponent
					.attachments.get(CropSystem.class);
			if (cropComponent != null) {
				cropComponent.enable();
			}
		}
	}

	@Override
	public boolean get2DPick(final Vector2 rayCoordinates) {
		final PickComponent pickComponent = getComponent(PickComponentType.PICK);
		// A hit requires a pick component that is present and active and that reports a pick at
		// the given x and y.
		return pickComponent != null && pickComponent.isActive() && pickComponent.pick(rayCoordinates.x, rayCoordinates.y);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Component> T getComponent(final int componentType) {
		// Unchecked cast: asking for the wrong T only fails with a ClassCastException where the
		// caller uses the result.
		return (T) this.componentMap.get(componentType);
	}

	public SceneModel getModelInstance() {
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			return modelComponent.modelInstance;
		}
		return null;
	}

	@Override
	public BoundingBox2 getObjectBoundingBox() {
		// The boxes are recomputed only when a transform or model change has marked them dirty.
		if (this.isBoundingBoxDirty) {
			this.updateBoundingBoxes();
			this.isBoundingBoxDirty = false;
		}
		return this.boundingBox;
	}

	@Override
	public Hull getObjectHull() {
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		// A new hull is built on each call and stays empty when there is no model or the model
		// hull is invalid.
		final Hull objectHull = new Hull();
		if (modelComponent != null) {
			final Hull modelHull = ((ModelData) modelComponent.modelInstance).loadedModel.getHull();
			if (modelHull != null && modelHull.isValid()) {
				objectHull.merge(modelHull);
			}
		}
		return objectHull;
	}

	@Override
	public BoundingBox2 getWorldBoundingBox() {
		if (this.isBoundingBoxDirty) {
			this.updateBoundingBoxes();
			this.isBoundingBoxDirty = false;
		}
		return this.worldBoundingBox;
	}

	@Override
	public Hull getWorldHull() {
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		final Hull worldHull = new Hull();
		if (modelComponent != null) {
			final LoadedModel model = ((ModelData) modelComponent
					.modelInstance).loadedModel;
			// Translate the hull to its world position
			final Hull debugReturn = model.getHull();
			// The model hull is moved by the instance transform and then offset by the object
			// position before its validity is checked.
			debugReturn.mul(model.modelHolder.instance.transform);
			debugReturn.translate(this.getPosition());

			if (debugReturn.isValid()) {
				worldHull.merge(debugReturn);
			}
		}
		return worldHull;
	}
	
	public ItemArray<String> getZoneIds() {
		final ItemArray<String> zones = new ItemArray<String>(16);
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);

		if (modelComponent != null) {
			final Iterator<String> it = modelComponent.modelInstance
					.getZoneIds().iterator();
			while (it.hasNext()) {
				final String next = it.next();
				// Zone names containing "shadow" in any letter case, such as "Body_Shadow", are
				// left out.
				if (!next.toLowerCase().contains("shadow")) {
					zones.add(next);
				}
			}
		}
		return zones;
	}
	
	@Override
	public void hide() {
		// Model hiding
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			modelComponent.visible = false;
		}
		// Pick hiding
		final PickComponent pickComponent = this
				.getComponent(PickComponentType.PICK);
		if (pickComponent != null) {
			pickComponent.visible = false;
		}

		// Unreference it, it cannot be interacted with while hidden
		Referencer.unset(this);
		// The base visibility change happens only after the components are hidden and the object
		// is unregistered.
		super.hide();
	}
	
	@Override
	public Ericson200 intersect(final Ray ray) {
		final Vector32 position = new Vector32(0);
		final Vector32 direction = new Vector32(0);
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			// The ray is copied into Vector32 values for the loaded model's intersect, which uses
			// the precision stored on the component.
			position.set(ray.origin.x, ray.origin.y, ray.origin.z);
			direction.set(ray.direction.x, ray.direction.y, ray.direction.z);
			final Ericson200 intersection = ((ModelData) modelComponent.modelInstance).loadedModel
					.intersect(position, direction,
							modelComponent.precision);
			if (intersection.isHit()) {
				return intersection;
			}
		}
		// A miss, or an object without a model, returns the NONE value rather than null.
		return Ericson200.NONE;
	}
	
	@Override
	public final boolean isCropped() {
		return this.isCropped;
	}
	
	@Override
	public boolean isSelected() {
		return this.selection;
	}
	
	@Override
	public void remove() {
		// clearAll deselects and releases the components before the object is unregistered and
		// unRefBody runs.
		this.clearAll();
		Referencer.unset(this);
		this.unRefBody();
	}
	
	@Override
	public boolean removeComponent(final int componentType) {
		// Returns true only if a component of that type was present; visibility and the box cache
		// are left unchanged.
		return this.componentMap.remove(componentType) != null;
	}
	
	@Override
	public boolean restoreDefaultMaterials() {
		boolean res = true;
		final ModelComponent dataComponent = this.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			ModelData model = (ModelData) dataComponent.modelInstance;
			// The result of restore is returned; with no model component the method reports true.
			res = model.materialHandler.restore(model.instance.materials, null, model);
		}
		return res;
	}
	
	@Override
	public void select(final String... zoneNames) {
		// The flag is set even when there is no model or selection attachment to show it.
		this.selection = true;
		final ModelComponent dataComponent = this.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			final SelectionSystem.SelectionComponent selectionComponent = (SelectionSystem.SelectionComponent) dataComponent
					.attachments.get(SelectionSystem.class);
			if (selectionComponent != null) {
				// Add it to the visible selection
				SelectionSystem.getVisibleSelection(selectionComponent.system).add(selectionComponent.component);
				// Set its visibility to true
				selectionComponent.visible = true;

				// Reset the subpart selected
				selectionComponent.zones.clear();

				// And then fill the subpart
				if (zoneNames.length > 0) {
					// With no zone names given, the fallback below selects every zone the instance
					// reports, including the shadow zones that getZoneIds leaves out.
					selectionComponent.zones.addArray(zoneNames);
				} else {
					selectionComponent.zones
							.addAll(((ModelComponent) selectionComponent.component).modelInstance
									.getZoneIds());
				}
			}
		}
	}
	
	@Override
	public void setAsRoom(final boolean asRoom) {
		super.setAsRoom(asRoom);
		// Rooms are always unregistered; a non-room is registered again only while it is visible,
		// matching show.
		if (asRoom) {
			Referencer.unset(this);
		} else if (this.isVisible) {
			Referencer.set(this);
		}
		final ModelComponent dataComponent = this
				.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			final SelectionSystem.SelectionComponent selectionComponent = (SelectionSystem.SelectionComponent) dataComponent
					.attachments.get(SelectionSystem.class);
			if (selectionComponent != null) {
				// Rooms does not need selection meshes, but they need
				// SelectionComponents
				selectionComponent.meshEnabled = !this
						.isARoom();
			}
		}
	}
	
	@Override
	public void setPrecision(final PickPrecision precision) {
		final ModelComponent dataComponent = this.getComponent(ComponentType.MODEL);
		if (dataComponent != null) {
			// Stored on the model component and read by intersect(Ray); does nothing without a
			// model.
			dataComponent.precision = precision;
		}
	}
	
	@Override
	public void show() {
		// Model show
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			modelComponent.visible = true;
		}
		// Pick visible
		final PickComponent pickComponent = this
				.getComponent(PickComponentType.PICK);
		if (pickComponent != null) {
			pickComponent.visible = true;
		}

		// Showing a room never registers it, which keeps rooms out of the referenced set.
		if (!this.isARoom()) {
			// Ref it if it is not a room
			Referencer.set(this);
		}
		super.show();
	}
	
	public void translateShadows(final float x, final float y, final float z) {
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final Node shadowNode = ((ModelData) modelComponent.modelInstance)
					.findShadowNode(((ModelData) modelComponent.modelInstance)
							.instance.nodes);
			if (shadowNode != null) {
				// The shadow node's global transform is shifted in place; nothing happens if no
				// shadow node is found.
				shadowNode.globalTransform.translate(x, y, z);
			}
		}
	}
	
	public void updateBoundingBoxes() {
		// Only the local box is reset here; without a model component the world box keeps whatever
		// it last held.
		this.boundingBox.reset();

		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final ModelData model = (ModelData) modelComponent.modelInstance;
			final BoundingBox2 externalBoundingBox = ((ModelBounds) model
					.loadedModel.getBounds()).box;
			// && binds tighter than ||, so the model box is merged when it is valid, or when both
			// it and the freshly reset local box are empty.
			boolean empty = externalBoundingBox.isValid()
					|| this.boundingBox.isEmpty()
							&& externalBoundingBox.isEmpty();
			if (empty) {
				this.boundingBox.merge(externalBoundingBox);
			}

			// The world box is the local box multiplied by mat, with its position then overwritten
			// by getPosition().
			this.worldBoundingBox.set(this.boundingBox);
			this.worldBoundingBox.mul(this.mat);
			this.worldBoundingBox.position.set(this.getPosition());
		}
	}
	
	@Override
	public void updateMatrix() {
		super.updateMatrix();
		final ModelComponent modelComponent = this
				.getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final ModelData model = (ModelData) modelComponent.modelInstance;
			// The object matrix values are copied into a Matrix42, which is set on the model data
			// and also copied into the instance transform.
			final Matrix42 matrix42 = new Matrix42(this.getMatrix().val);
			model.matrix.set(matrix42);
			model.instance.transform.set(matrix42.value);
		}
		this.isBoundingBoxDirty = true;
	}

	@Override
	public BoundingBox2 getExternalModelBB() {
		return null;
	}
	@Override
	public  BoundingBox2 getWorldBoundingBox (Matrix4 transform, Vector3 position) {
		// The box starts from the given position multiplied by the given transform, independent of
		// the cached boxes.
		BoundingBox2 bb = new BoundingBox2(new Vector3());
		bb.include(position);
		bb.mul(transform);
		
		// Add it to the bounding box
		ModelComponent modelComponent = this.getComponent(ComponentType.MODEL);
		if(modelComponent!=null) {
			ModelData model = ((ModelData)modelComponent.modelInstance);
			final BoundingBox2 modelBB = model.loadedModel.getModelBounds().box;
			// An empty model box adds only its center when the box so far is also empty; otherwise
			// the model box is merged only if it is valid.
			if(modelBB.isEmpty() && bb.isEmpty()) {
				bb.include(modelBB.center);
			}
			else if(modelBB.isValid()) {
				bb.merge(modelBB);
			}
		}
			
		// An empty result is reset before it is returned.
		if(bb.isEmpty()) {
			bb.reset();
		}
		return bb;
	}
	@Override
	public Map<ObjectPart, BoundingBox2> getInnerOBBs(){
		return null;
	}
	@Override
	public Ericson200 intersect(
			final Ray ray, final PickPrecision precision) {
		// Uses the precision passed in, not the one stored on the model component, and returns
		// NONE on a miss.
		final Ericson200 result = Ericson200.NONE;
		final Vector32 position = new Vector32(ray.origin.x, ray.origin.y,
				ray.origin.z);
		final Vector32 direction = new Vector32(ray.direction.x, ray.direction.y,
				ray.direction.z);
		final ModelComponent modelComponent = getComponent(ComponentType.MODEL);
		if (modelComponent != null) {
			final Ericson200 debugIntersection5 = ((ModelData) modelComponent.modelInstance).loadedModel
					.intersect(position, direction, precision);
			if (debugIntersection5.isHit()) {
				return debugIntersection5;
			}
		}
		return result;
	}
}
