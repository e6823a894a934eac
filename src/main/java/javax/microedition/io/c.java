package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputConnection.
 */
public interface c extends Connection {

	/** openInputStream */
	InputStream l() throws IOException;
}
