package cn.fenvaro.tools.soundmeter.utils;

import android.media.MediaRecorder;

import java.io.File;

public class MyMediaRecorder {

	private File myRecAudioFile;
	private MediaRecorder mMediaRecorder;

	public void setMyRecAudioFile(File myRecAudioFile) {
		this.myRecAudioFile = myRecAudioFile;
	}

	/** Records the microphone as AMR into the file; false when recording could not start. */
	public boolean startRecorder() {
		if (myRecAudioFile == null) {
			return false;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			mMediaRecorder = recorder;
			return true;
		} catch (Exception e) {
			recorder.release();
			return false;
		}
	}

	/** The largest amplitude since the last call; 0 when not recording. */
	public int getMaxAmplitude() {
		MediaRecorder recorder = mMediaRecorder;
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/** Stops and releases the recorder if it runs, and deletes the file. */
	public void delete() {
		MediaRecorder recorder = mMediaRecorder;
		mMediaRecorder = null;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded; the recorder is released all the same
			}
			recorder.release();
		}
		if (myRecAudioFile != null) {
			myRecAudioFile.delete();
		}
	}
}
