/*
 * Declares no members; IntRangeFocusListener and MaxValueInputFilter each accept an instance in
 * their constructors.
 */
package app.sender;

@SuppressWarnings({"WeakerAccess", "unused", "FieldCanBeLocal"})
public class InputConfig {

}
