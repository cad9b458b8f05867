/** Stand-in for the 3D engine's ModelException: a model that cannot be built. */
package common.exceptions;

/** A model error. */
public class ModelException extends RuntimeException {
    public ModelException(String message) {
        super(message);
    }
}
