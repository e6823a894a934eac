/*
 * Declares KeyPad, a public class with no fields, methods or constructors of its own.
 */
package IxviLix;

public class KeyPad {
}
