/*
 * Stand-in for MP3Recorder (com.czt.mp3recorder), a microphone recorder that encodes MP3 with
 * native LAME code that no registry serves. A recorder is a device: this plain stand-in hears
 * nothing, so between start and stop it records silence, written to the file it was given as
 * valid MP3 frames (MPEG-1 Layer III, 44.1 kHz, 32 kbit/s, mono) lasting as long as the
 * recording did, and its volume is always 0.
 */
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	private static final int SAMPLE_RATE = 44100;
	private static final int SAMPLES_PER_FRAME = 1152;
	/** 144 * 32000 / 44100 bytes, no padding */
	private static final int FRAME_BYTES = 104;
	private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC0};

	private final File file;
	private FileOutputStream out;
	private long startedAt;

	public MP3Recorder(String path) throws IOException {
		file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}

	public void start() throws IOException {
		if (out != null) {
			return;
		}
		out = new FileOutputStream(file);
		startedAt = SystemClock.uptimeMillis();
	}

	public void stop() throws IOException {
		if (out == null) {
			return;
		}
		try {
			long elapsed = SystemClock.uptimeMillis() - startedAt;
			long frames = Math.max(1, elapsed * SAMPLE_RATE / SAMPLES_PER_FRAME / 1000);
			// A frame whose side information is all zero holds no audio data: silence.
			byte[] frame = new byte[FRAME_BYTES];
			System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
			out = null;
		}
	}

	public int getVolume() {
		return 0;
	}
}
