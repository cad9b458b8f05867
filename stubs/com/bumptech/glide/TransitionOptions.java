/** Stand-in for Glide's TransitionOptions: the app only subclasses it (GenericTransitionOptions) and calls nothing on it. */
package com.bumptech.glide;

/** Options for the animation from placeholder to image; typed by the subclass and the loaded type. */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType> {
}
