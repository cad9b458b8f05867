/** Stand-in for Glide's TransitionOptions under its renamed name: the app only subclasses it (e.d.a.b) and calls nothing on it. */
package e.d.a;

/** Options for the animation from placeholder to image; typed by the subclass and the loaded type. */
public abstract class n<CHILD extends n<CHILD, TranscodeType>, TranscodeType> {
}
