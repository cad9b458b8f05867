package e.d.a;

/**
 * Passes itself as n's first type argument; adds no members.
 */
public final class b <TranscodeType>  extends n<b<TranscodeType>, TranscodeType> {
}
