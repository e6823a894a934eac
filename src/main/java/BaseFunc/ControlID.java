/*
 * Declares an empty ControlID class in BaseFunc, with no members.
 */
package BaseFunc;

public class ControlID {}
