/*
 * Declares an empty deprecated class with no members or behaviour.
 */
package zenvovik.water;

@Deprecated
public class CheckboxAdapter {

}
