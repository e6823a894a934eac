package javax.microedition.lcdui;

/**
 * A command a Displayable offers; the activity shows commands in its options menu and fires a
 * type 1 command on the back key.
 */
public class Command {

	private final String label;
	private final int type;
	private final int priority;

	public Command(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}

	public int getCommandType() {
		return type;
	}
}
