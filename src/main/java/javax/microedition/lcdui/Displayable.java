package javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import j2ab.android.core.Core;

/**
 * Something Display can show, with its commands and their listener.
 */
public abstract class Displayable {

	private final List<Command> commands = new ArrayList<Command>();
	private CommandListener listener;

	public void addCommand(Command command) {
		commands.add(command);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	/** The commands added, in order. */
	public List<Command> getCommands() {
		return commands;
	}

	/** The command listener. */
	public CommandListener getCommandListener() {
		return listener;
	}

	/** Called when the Android menu has changed: puts this Displayable's commands into it. */
	public void menuChanged(Display display) {
		if (Core.getMenu() != null) {
			Core.populateMenu(Core.getMenu());
		}
	}

	public int getWidth() {
		return MIDlet.host.getViewWidth();
	}

	public int getHeight() {
		return MIDlet.host.getViewHeight();
	}
}
