package com.selsario.cloudnote.util;

import android.media.MediaRecorder;
import android.os.Build;

/**
 * Recordings are AAC in an MPEG-4 file (.m4a), which MediaRecorder writes from Android 2.3.3.
 */
public class AudioUtil {
	public static final int OUTPUTFORMAT = MediaRecorder.OutputFormat.MPEG_4;
	public static final int ENCODER = MediaRecorder.AudioEncoder.AAC;

	public static boolean supportMP4() {
		return Build.VERSION.SDK_INT >= 10;
	}
}
