/** Stand-in for the 3D engine's PhysicMode: how an object takes part in the scene's physics (collisions, snapping). */
package scene.engine;

/** Physics modes. */
public enum PhysicMode { NO_PHYSIC, STATIC, DYNAMIC }
