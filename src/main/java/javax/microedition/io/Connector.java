/*
 * Chooses a connection class by URL prefix, checked in order. The match is case-sensitive, so
 * "HTTP:" falls through to the generic URL connection, and a null url throws NullPointerException.
 */
package javax.microedition.io;

import java.io.IOException;

import j2ab.android.io.AndroidHTTPConnection;
import j2ab.android.io.AndroidSocketConnection;
import j2ab.android.io.AndroidURLConnection;
import j2ab.android.io.file.AndroidFileConnection;

/**
 * Opens connections by URL.
 */
public class Connector {

	public static Connection open(String url) throws IOException {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return new AndroidHTTPConnection(url);
		}
		if (url.startsWith("file:")) {
			return new AndroidFileConnection(url);
		}
		if (url.startsWith("socket:")) {
			return new AndroidSocketConnection(url);
		}
		return new AndroidURLConnection(url);
	}
}
