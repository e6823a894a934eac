/*
 * A connection that can open an InputStream to read its data.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {

	InputStream openInputStream() throws IOException;
}
