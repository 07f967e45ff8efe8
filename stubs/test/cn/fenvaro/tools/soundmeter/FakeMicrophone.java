/*
 * Stand-in for the phone's microphone under Robolectric, where MediaRecorder hears nothing. From the
 * start of recording it plays the 16-bit PCM WAV file that the system property "microphone.wav" names:
 * getMaxAmplitude() gives the largest absolute sample since the previous call, 0 with no file or past
 * its end.
 */
package cn.fenvaro.tools.soundmeter;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@Implements(MediaRecorder.class)
public class FakeMicrophone extends ShadowMediaRecorder {

	private AudioInputStream sound;
	private long startNanos;
	private long framesPlayed;

	@Override
	@Implementation
	protected synchronized void start() {
		super.start();
		String path = System.getProperty("microphone.wav");
		if (path == null) {
			return;
		}
		try {
			sound = AudioSystem.getAudioInputStream(new File(path));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
		AudioFormat format = sound.getFormat();
		if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16) {
			throw new IllegalStateException(path + " is not 16-bit PCM");
		}
		startNanos = System.nanoTime();
		framesPlayed = 0;
	}

	@Override
	@Implementation
	protected synchronized void stop() {
		super.stop();
		sound = null;
	}

	@Implementation
	protected synchronized int getMaxAmplitude() throws IOException {
		if (sound == null) {
			return 0;
		}
		AudioFormat format = sound.getFormat();
		long due = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
		byte[] bytes = new byte[(int) Math.max(0, due - framesPlayed) * format.getFrameSize()];
		int length = sound.readNBytes(bytes, 0, bytes.length);
		framesPlayed = due;
		int max = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = format.isBigEndian()
					? (bytes[i] << 8) | (bytes[i + 1] & 0xff)
					: (bytes[i + 1] << 8) | (bytes[i] & 0xff);
			max = Math.max(max, Math.abs(sample));
		}
		return max;
	}
}
