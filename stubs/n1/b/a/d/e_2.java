/** Stand-in for RxJava's UndeliverableException under its renamed name (RxJava's class is final, so this is a sibling, not a subclass). */
package n1.b.a.d;

/** An error that could not be delivered to a subscriber, wrapping the original error as its cause. */
public final class e_2 extends IllegalStateException {

    /** Wraps {@code cause}, the error that could not be delivered. */
    public e_2(Throwable cause) {
        super("The exception could not be delivered to the consumer because it has already canceled/disposed"
                + " the flow or the exception has nowhere to go to begin with.", cause);
    }
}
