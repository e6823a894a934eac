package javax.microedition.midlet;

/**
 * MIDlet under its short name; the game's MIDlet extends it.
 */
public abstract class a extends MIDlet {
}
