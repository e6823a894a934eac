package j2ab.android.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.StreamConnection;

/**
 * J2AB implementation of a socket:// stream connection: a TCP socket to the URL's host and port.
 */
public class AndroidSocketConnection implements StreamConnection {

	/**
	 * The connected socket.
	 */
	protected Socket socket;

	/**
	 * Connects to the host and port of a socket://host:port URL.
	 *
	 * @param uri the URI string to connect to.
	 * @throws IOException if the connection fails.
	 */
	public AndroidSocketConnection(String uri) throws IOException {
		int colon = uri.lastIndexOf(':');
		this.socket = new Socket(uri.substring("socket://".length(), colon), Integer.parseInt(uri.substring(colon + 1)));
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public void close() throws IOException {
		// A read blocked on the socket ends with an exception.
		this.socket.close();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}
}
