/*
 * File-system helpers: stream copy into a file, size formatting for display, and deletion of
 * single files or a folder's contents. Every I/O failure is logged through FITLog or ignored, so
 * no method throws to its caller.
 */
package com.selsario.cloudnote.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {

	public static boolean isFileCanReadAndWrite(String path) {
		File file = new File(path);
		return file.exists() && file.canRead() && file.canWrite();
	}

	/**
	 * Copies the stream into dest and closes it. A failed copy is logged and leaves no file.
	 */
	public static void copyFile(InputStream in, String dest) {
		File file = new File(dest);
		OutputStream out = null;
		try {
			// Missing parent folders are created first, so dest may point into a new directory.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			FITLog.log(e.getMessage());
			// A partly written file is removed, so a failure leaves no truncated copy behind.
			file.delete();
		} finally {
			// The input stream belongs to this method once passed in and is closed in every case.
			close(in);
			close(out);
		}
	}

	public static void copyFile(String src, String dest) {
		try {
			// A source that can't be opened is logged here, since the other overload never runs.
			copyFile(new FileInputStream(src), dest);
		} catch (IOException e) {
			FITLog.log(e.getMessage());
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * A size for people: 512 gives "512B", 1536 gives "1.5KB", 1258291 gives "1.2MB".
	 */
	public static String fileLength(long bytes) {
		// The pattern "0.#" keeps at most one decimal and drops a zero one: 1048576 gives "1MB",
		// not "1.0MB".
		DecimalFormat format = new DecimalFormat("0.#");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return format.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return format.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes everything inside the folder; the folder itself stays.
	 */
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A folder is emptied before its own delete, because File.delete does not remove a
				// folder that still has entries.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	public static void delFile(String path) {
		// A null path is ignored rather than throwing.
		if (path != null) {
			new File(path).delete();
		}
	}
}
