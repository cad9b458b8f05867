/*
 * Declares no methods or constants, so implementing it imposes no obligations.
 */
package app.sender;

@SuppressWarnings("WeakerAccess")
public interface Tag {



}
