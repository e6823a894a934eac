package j2ab.android.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.microedition.io.HttpConnection;

/**
 * J2AB implementation of HTTPConnection
 *
 */
public class AndroidHTTPConnection implements HttpConnection{

	/**
	 * The corresponding Android java.net.URL instance.
	 */
	public URL url;
	
	/**
	 * The corresponding Android java.net.HttpURLConnection instance.
	 */
	public HttpURLConnection connection;
	
	/**
	 * A boolean value indicating if current connection is connected.
	 */
	private boolean connected;
	
	/**
	 * Create a new instance by given URI.
	 * 
	 * @param uri URI to open.
	 */
	public AndroidHTTPConnection(String uri){
		try {
			this.url = new URL(uri);
			this.connection = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Every request is opened for receiving, with caching off; sending is enabled when the output stream is requested.
		this.connection.setDoInput(true);
		this.connection.setUseCaches(false);
		// connected is never set to true, so each stream or response call calls connect();
		// HttpURLConnection ignores connect() once the connection is open.
		this.connected = false;
	}

	@Override
	public int getResponseCode() throws IOException {
		if(!this.connected) {
			this.connection.connect();
		}
		return this.connection.getResponseCode();
	}

	@Override
	public String getHeaderField(String key) {
		return this.connection.getHeaderField(key);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		this.connection.setRequestProperty(key,value);
		// A Content-Length header also switches to fixed-length streaming so the body is not
		// buffered; this must happen before the output stream is opened, or
		// setFixedLengthStreamingMode throws IllegalStateException. A non-numeric value only sets
		// the header.
		if ("content-length".equalsIgnoreCase(key)) {
			try {
				int contentLength = Integer.parseInt(value);
				this.connection.setFixedLengthStreamingMode(contentLength);
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	public int getLength() {
		return this.connection.getContentLength();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(this.openOutputStream());
	}

	@Override
	public void close() {
		this.connection.disconnect();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if(!this.connected) {
			this.connection.connect();
		}
		return this.connection.getInputStream();
	}

	@Override
	public void setRequestMethod(String s) throws ProtocolException {
		this.connection.setRequestMethod(s);
	}

	@Override
	public String getHost() {
		return this.url.getHost();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if(!this.connection.getDoOutput()) {
			this.connection.setDoOutput(true);
		}
		if(!this.connected) {
			this.connection.connect();
		}
		return this.connection.getOutputStream();
	}

	@Override
	public int getPort() {
		return this.url.getPort();
	}
}
