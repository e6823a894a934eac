package javax.microedition.io;

import java.io.IOException;

/**
 * Connection: what every connection that Connector opens can do.
 */
public interface Connection {

	void close() throws IOException;
}
