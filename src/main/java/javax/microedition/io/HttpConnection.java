package javax.microedition.io;

import java.io.IOException;

/**
 * HTTP connection, implemented by j2ab.android.io.AndroidHTTPConnection through b.
 */
public interface HttpConnection extends StreamConnection {

	/** getResponseCode */
	int I() throws IOException;

	/** getHeaderField */
	String I(String key) throws IOException;

	/** setRequestProperty */
	void I(String key, String value) throws IOException;

	default void setRequestProperty(String key, String value) throws IOException {
		I(key, value);
	}

	/** getLength */
	int I1();

	/** setRequestMethod */
	void l(String method) throws IOException;

	/** getHost */
	String l1();

	/** getPort */
	int run();
}
