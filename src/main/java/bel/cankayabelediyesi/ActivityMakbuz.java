/*
 * Declares an empty public class with no members and no declared superclass.
 */
package bel.cankayabelediyesi;

public class ActivityMakbuz {
}
