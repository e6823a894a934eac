/*
 * Wraps an Android MediaPlayer that the constructor prepares, either directly from an open file's
 * descriptor or, for any other stream, after copying the stream into a temporary file in the
 * activity's cache directory. Setup failures are printed rather than thrown, so the player can end
 * up unprepared, or missing if the copy fails first.
 */
package j2ab.android.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class AndroidPlayer implements MediaPlayer.OnCompletionListener {

	/**
	 * Starting at 100 keeps every temp-file prefix at least three characters long, which
	 * File.createTempFile requires.
	 */
	private static int tempFileCounter = 100;
	private MediaPlayer mediaPlayer;
	private File tempFile;
	private Vector listeners;

	protected AndroidPlayer(){
		listeners = new Vector();
	}
	
	public AndroidPlayer(FileInputStream fileInputStream) {
		this();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public AndroidPlayer(InputStream inputStream, String fileType) {
		this();
		try{
			// The suffix is the last three characters of fileType with no dot added; for example,
			// "audio/mid" gives "mid".
			tempFile = File.createTempFile(Integer.toString(tempFileCounter++), fileType.substring(fileType.length()-3, fileType.length()), MIDlet.activity.getCacheDir());
			FileOutputStream out = new FileOutputStream(tempFile);
			try {
			byte[] buffer = new byte[32768];
			int read;
			// Copies in 32 KB chunks until read returns 0 or -1.
			do {
				read = inputStream.read(buffer);
				if(read > 0)
					out.write(buffer, 0, read);
			} while(read > 0);
			} finally {
				out.close();
			}
			tempFile.deleteOnExit();
			
			mediaPlayer = new MediaPlayer();
			FileInputStream in = new FileInputStream(tempFile);
			try {
				// The input stream is closed in finally right after setDataSource, before prepare,
				// even if setDataSource throws.
				mediaPlayer.setDataSource(in.getFD());
			} finally {
				in.close();
			}
			mediaPlayer.prepare();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		for(int i=0; i<listeners.size(); i++){
			listeners.get(i);
		}
	}
	
}
