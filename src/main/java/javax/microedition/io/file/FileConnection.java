/*
 * A file connection declares input, raw output and data output streams itself rather than
 * extending StreamConnection, and it redeclares close from Connection.
 */
package javax.microedition.io.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Connection to a file: URL, implemented by j2ab.android.io.file.AndroidFileConnection.
 */
public interface FileConnection extends Connection {

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	void close() throws IOException;
}
