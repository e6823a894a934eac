package j2ab.android.io;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * OutputStream object, which prints messages into message log.
 */
public class LogOutputStream extends OutputStream {

	/**
	 * Application name, which is printed before text.
	 */
	private String appName;
	
	/**
	 * Buffer for holding characters from last new line (0x0A)
	 * to send them as one entire message to message log.
	 */
	private ByteArrayOutputStream buffer;
	
	/**
	 * Create new instance of LogOutputStream object
	 * with given MIDlet name.
	 * 
	 * @param appName MIDlet name
	 */
	public LogOutputStream(String appName) {
		
		// set application name
		this.appName = appName;
		
		// create buffer
		this.buffer = new ByteArrayOutputStream();
	}
	
	@Override
	public void write(int oneByte) {
		
		// Only a newline ends a message, decoded with the default charset; a preceding carriage
		// return stays in the text, and bytes after the last newline remain buffered and unlogged.
		if (oneByte == 0x0A) {
			// create new message
			String message = new String(this.buffer.toByteArray());
			
			// send message to log
			Log.v(this.appName, message);
			
			// create new buffer
			this.buffer = new ByteArrayOutputStream();
		} else {
			// write to buffer
			this.buffer.write(oneByte);
		}
	}
}
