package com.selsario.cloudnote.util;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.define.ResourceType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Index of the files on the SD card by kind ("music", "video", "photo", "document", "rar",
 * "other", told apart by extension). A scan is open, record for each file, close; close replaces
 * the index file under cachePath (one "kind\tpath" line per file), which every instance reads.
 */
public class FileAnalysis {
	private static final String[] TYPES = {"music", "video", "photo", "document", "rar", "other"};
	private static final int[] WORDS = {R.string.music, R.string.video, R.string.photo,
			R.string.document, R.string.rar, R.string.other};
	private static final String FILE_NAME = "file_analysis";
	/** An index older than a day is out of date. */
	private static final long MAX_AGE = 24L * 60 * 60 * 1000;

	/** The last index read or written, shared by all instances; null until first read. */
	private static volatile HashMap<String, ArrayList<String>> index;

	private HashMap<String, ArrayList<String>> scanning;
	private BufferedWriter writer;

	/**
	 * Starts a scan: records go to a temporary file until close.
	 */
	public void open() throws IOException {
		File file = getTempFile();
		file.getParentFile().mkdirs();
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		scanning = newIndex();
	}

	public void record(File file) throws IOException {
		String type = getType(file.getName());
		writer.write(type + "\t" + file.getAbsolutePath() + "\n");
		scanning.get(type).add(file.getAbsolutePath());
	}

	/**
	 * Ends the scan: the new index replaces the old one.
	 */
	public void close() throws IOException {
		writer.close();
		if (!getTempFile().renameTo(getFile())) {
			throw new IOException("cannot save " + getFile());
		}
		index = scanning;
	}

	/**
	 * True when no scan has been saved, or the last one is older than a day.
	 */
	public boolean outdate() {
		File file = getFile();
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > MAX_AGE;
	}

	public int getCount(String type) {
		ArrayList<String> paths = load().get(type);
		return paths == null ? 0 : paths.size();
	}

	/**
	 * The recorded files of a kind that still exist.
	 */
	public File[] getFiles(String type) {
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<String> paths = load().get(type);
		if (paths != null) {
			for (String path : paths) {
				File file = new File(path);
				if (file.exists()) {
					files.add(file);
				}
			}
		}
		return files.toArray(new File[files.size()]);
	}

	public String getTypeShowWord(String type) {
		int i = 0;
		while (i < TYPES.length - 1 && !TYPES[i].equals(type)) {
			i++;
		}
		return CloudNoteApp.getInstance().getString(WORDS[i]);
	}

	private static String getType(String name) {
		String mime = MIMETool.getMIMETypeByFileName(name);
		if (ResourceType.isAudio(mime)) {
			return "music";
		} else if (ResourceType.isVideo(mime)) {
			return "video";
		} else if (ResourceType.isImage(mime)) {
			return "photo";
		} else if (ResourceType.isText(mime) || ResourceType.isPdf(mime) || ResourceType.isWord(mime)
				|| ResourceType.isExcel(mime) || ResourceType.isPowerPoint(mime)
				|| ResourceType.isPages(mime) || ResourceType.isKeynote(mime)
				|| ResourceType.isNumbers(mime)) {
			return "document";
		} else if (mime.endsWith("/zip") || mime.endsWith("rar-compressed")) {
			return "rar";
		}
		return "other";
	}

	/**
	 * The index, read from its file the first time; empty when there is none.
	 */
	private static HashMap<String, ArrayList<String>> load() {
		HashMap<String, ArrayList<String>> result = index;
		if (result == null) {
			result = newIndex();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(getFile()), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int tab = line.indexOf('\t');
					if (tab > 0 && result.containsKey(line.substring(0, tab))) {
						result.get(line.substring(0, tab)).add(line.substring(tab + 1));
					}
				}
			} catch (IOException e) {
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
				}
			}
			index = result;
		}
		return result;
	}

	private static HashMap<String, ArrayList<String>> newIndex() {
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		for (String type : TYPES) {
			result.put(type, new ArrayList<String>());
		}
		return result;
	}

	private static File getFile() {
		return new File(CloudNoteApp.getInstance().cachePath, FILE_NAME);
	}

	private static File getTempFile() {
		return new File(CloudNoteApp.getInstance().cachePath, FILE_NAME + ".tmp");
	}
}
