/*
 * Adds HTTP request setup and response reading to a stream connection; only getLength, getHost and
 * getPort declare no IOException.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * HTTP connection, implemented by j2ab.android.io.AndroidHTTPConnection.
 */
public interface HttpConnection extends StreamConnection {

	int getResponseCode() throws IOException;

	String getHeaderField(String key) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getLength();

	void setRequestMethod(String method) throws IOException;

	String getHost();

	int getPort();
}
