package javax.microedition.lcdui;

/**
 * CommandListener.
 */
public interface b {

	/** commandAction */
	void I(Command command);
}
