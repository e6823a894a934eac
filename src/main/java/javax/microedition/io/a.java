package javax.microedition.io;

import java.io.IOException;

/**
 * Connection: what every connection that Connector opens can do.
 */
public interface a {

	/** close */
	void if_() throws IOException;
}
