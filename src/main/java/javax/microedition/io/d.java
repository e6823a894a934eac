package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputConnection.
 */
public interface d extends Connection {

	/** openOutputStream */
	OutputStream ll() throws IOException;

	/** openDataOutputStream */
	DataOutputStream Il() throws IOException;
}
