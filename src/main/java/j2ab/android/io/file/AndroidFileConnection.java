package j2ab.android.io.file;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.microedition.io.file.FileConnection;

public class AndroidFileConnection implements FileConnection {

	private boolean open;
	private File file;

	public AndroidFileConnection(File file){
		this.file = file;
		this.open = true;
	}
	
	public AndroidFileConnection(String path){
		this(new File(URI.create(path)));
	}

	@Override
	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public final void close() {
		open = false;
	}

	@Override
	public final InputStream openInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		boolean append = false;
		long offset = 0;
		if (offset == 0)
			append = false;
		else {
			if(offset < file.length())
				append = true;
			else
				throw new IOException("offsets not supported");
		}
		// The offset is always 0 here, so append is false and opening truncates the file to zero
		// length before anything is written.
		return new FileOutputStream(file, append);
	}
}
