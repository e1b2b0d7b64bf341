package com.selsario.cloudnote;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's part of MediaRecorder for tests that record: what the microphone heard is in the
 * output file once the recording stops.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[2048]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
