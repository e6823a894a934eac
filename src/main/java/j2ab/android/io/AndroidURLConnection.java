package j2ab.android.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * J2AB implementation of URLConnection.
 */
public class AndroidURLConnection implements Connection, InputConnection, OutputConnection, StreamConnection {

	/**
	 * The inner java.net.URLConnection instance.
	 */
	protected URLConnection connection;

	/**
	 * Create a new instance by given URI string.
	 * 
	 * @param uri the URI string to connect to.
	 * @throws IOException if an I/O error occurs.
	 */
	public AndroidURLConnection(String uri) throws IOException {
		this(new URL(uri));
		
	}
	
	/**
	 * Create a new instance by given URL.
	 * 
	 * @param url The URL to connect.
	 * @throws IOException if an I/O error occurs.
	 */
	public AndroidURLConnection(URL url) throws IOException {
		// openConnection() does not touch the network; the connection is made on the first
		// getInputStream() or getOutputStream().
		this(url.openConnection());
	}
	
	/**
	 * Create a new instance by given URLConnection instance.
	 * 
	 * @param connection The URLConnection should the 
	 * created instance wrapped.
	 */
	public AndroidURLConnection(URLConnection connection) {
		this.connection = connection;
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		// getOutputStream() throws ProtocolException unless doOutput was enabled on the wrapped
		// connection.
		return new DataOutputStream(this.connection.getOutputStream());
	}

	@Override
	public void close() {
		// Only the reference is dropped; later stream calls throw NullPointerException.
		this.connection = null;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return this.connection.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return this.connection.getOutputStream();
	}

}
