/*
 * Appends timestamped lines to log.txt in the app's log folder and reads the whole file back as a
 * string. Both methods are synchronized on the class, so a read never sees a line half written.
 */
package com.selsario.cloudnote.util;

import com.selsario.cloudnote.CloudNoteApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's own log: one timed line per message in log.txt under CloudNoteApp.logPath, read back
 * whole for upload.
 */
public class FITLog {
	private static final String FILE_NAME = "log.txt";

	public static synchronized void log(String msg) {
		CloudNoteApp app = CloudNoteApp.getInstance();
		// Logging is skipped silently before the app or its log folder is set up.
		if (app == null || app.logPath == null) {
			return;
		}
		String line = DateTools.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
				+ " " + msg + "\n";
		OutputStream out = null;
		try {
			// The second argument opens the file for appending, so earlier lines are kept.
			out = new FileOutputStream(new File(app.logPath, FILE_NAME), true);
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static synchronized String getLog() {
		CloudNoteApp app = CloudNoteApp.getInstance();
		File file = new File(app.logPath, FILE_NAME);
		if (!file.exists()) {
			return "";
		}
		// The buffer is sized from the file length; content over the int range would not fit.
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int offset = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until the buffer
			// is full or the stream ends.
			while (offset < data.length) {
				int count = in.read(data, offset, data.length - offset);
				if (count < 0) {
					break;
				}
				offset += count;
			}
			// Only the offset bytes actually read are decoded, which matters if the file shrank
			// after its length was taken.
			return new String(data, 0, offset, "UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
