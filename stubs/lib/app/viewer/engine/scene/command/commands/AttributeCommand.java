/** Stand-in for the 3D engine viewer's AttributeCommand: the attribute commands an object can be sent. */
package lib.app.viewer.engine.scene.command.commands;

/** An attribute command. */
public enum AttributeCommand { SET, RESET }
