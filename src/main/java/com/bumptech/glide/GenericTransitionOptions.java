package com.bumptech.glide;

/**
 * Passes itself as TransitionOptions' first type argument; adds no members.
 */
public final class GenericTransitionOptions <TranscodeType>  extends TransitionOptions<GenericTransitionOptions<TranscodeType>, TranscodeType> {
}
