/*
 * Receives the Command the user chose; it gets no Displayable argument.
 */
package javax.microedition.lcdui;

public interface CommandListener {

	void commandAction(Command command);
}
