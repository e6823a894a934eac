/*
 * Uploads a file as a multipart/form-data POST with title, description and file parts, and starts
 * its own thread from the constructor. run builds the whole body in memory and sends it with
 * HttpExecutor. After a response it deletes the uploaded file whether or not the upload succeeded;
 * only a 200 response also deletes the app's mistatistics.log. An exception while building or
 * sending is printed and leaves both files in place.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import cn.com.evteria.basetool.io.HttpExecutor;
import cn.com.evteria.basetool.io.HttpMethod;
import cn.com.evteria.basetool.io.HttpRequest;
import cn.com.evteria.basetool.io.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;

//分块上传MiStatistics日志文件
class LogFileUploader implements Runnable {
	
	String title;
	String description;
	String url;
	File file = null;
	Context context;
	/**
	 * This boundary separates the parts and is declared in the content type, so both uses must
	 * match, and it must not occur inside the file data.
	 */
	private static final String MP_BOUNDARY = "abcdeflsjdfasifoweflkas";

	public LogFileUploader(Context context, String url, String title,
			String description, File file) {
		try {
			this.context = context;
			this.url = url;
			this.title = title;
			this.description = description;
			this.file = file;
		} catch (Exception ex) {
			Log.i("HttpFileUpload", "URL Malformatted");
		}
		// Constructing the object starts the upload; callers do not call run themselves.
		new Thread(this).start();
	}

	@Override
	public void run() {

		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(outStream);

			// title
			ds.writeBytes("--" + MP_BOUNDARY + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"title\""
					+ "\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(title);
			ds.writeBytes("\r\n");
			
			// description
			ds.writeBytes("--" + MP_BOUNDARY + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"description\""
					+ "\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(description);
			ds.writeBytes("\r\n");
			
			// file
			ds.writeBytes("--" + MP_BOUNDARY + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + "\r\n");
			ds.writeBytes("Content-Type: application/x-gzip" + "\r\n");
			ds.writeBytes("\r\n");
			
			// Copies the file in 1 KB chunks into the in-memory body, so the whole file is held in
			// memory before sending. The loop ends when read returns -1 or 0.
			FileInputStream fStream = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int length = fStream.read(buffer);
				while(length > 0) {
					ds.write(buffer, 0, length);
					length = fStream.read(buffer);
				}
				
				// Ends the file part's data; the boundary with a trailing "--" then closes the
				// multipart body.
				ds.writeBytes("\r\n");
				
				// end line
				ds.writeBytes("--" + MP_BOUNDARY + "--" + "\r\n");
			} finally {
				fStream.close();
			}

			HttpRequest req = HttpRequest.create(url, HttpMethod.POST,
					outStream.toByteArray(), "multipart/form-data; charset:utf-8; "
							+ "boundary=" + MP_BOUNDARY, false);

			final HttpResponse2 response = HttpExecutor.execute(context, req);
			// A null response or any non-200 status still deletes the upload file but keeps
			// mistatistics.log.
			if (response != null && response.getStatusCode() == 200) {
				file.delete();
				File log = context.getFileStreamPath("mistatistics.log");
				log.delete();
			} else {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
